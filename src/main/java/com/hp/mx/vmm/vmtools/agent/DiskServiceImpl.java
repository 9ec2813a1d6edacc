/*
 * Makes and reads VMDK disks: a small text descriptor that names a flat extent file beside it.
 */
package com.hp.mx.vmm.vmtools.agent;

import com.hp.mx.vmm.vmdisk.api.APIException;
import com.hp.mx.vmm.vmtools.remote.RemoteServerBase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.List;

/**
 * A remote disk service; the descriptors it writes have the header and extent-line shape that
 * getDiskSize reads back.
 */
public class DiskServiceImpl extends RemoteServerBase implements DiskService {
	/**
	 * This must be the exact first line of a descriptor, or getDiskSize finds no extents.
	 */
	static final String HEADER = "# Disk DescriptorFile";
	static final long SECTOR = 512;
	/**
	 * Descriptors are small text files; anything larger is not one.
	 */
	static final long MAX_DESCRIPTOR = 64 * 1024;

	public DiskServiceImpl() throws RemoteException {
	}

	/**
	 * Sums the sectors of the descriptor's extent lines, e.g. "RW 2097152 FLAT "a-flat.vmdk" 0".
	 */
	public long getDiskSize(String absoluteFileName) throws APIException {
		File f = new File(absoluteFileName);
		try {
			if (f.isFile() && f.length() <= MAX_DESCRIPTOR) {
				List lines = Files.readAllLines(f.toPath());
				long sectors = 0;
				boolean extents = false;
				// The header test sits in the loop condition, so an empty file, or one without the
				// header, runs no iteration and ends in the APIException.
				for (int i = 1; i < lines.size() && HEADER.equals(lines.get(0)); i++) {
					String[] w = ((String) lines.get(i)).trim().split("\\s+");
					// An extent line starts with an access mode and has at least four words; ddb
					// and comment lines are skipped. A non-numeric second word throws
					// NumberFormatException, which becomes the APIException.
					if (w.length >= 4 && (w[0].equals("RW") || w[0].equals("RDONLY") || w[0].equals("NOACCESS"))) {
						sectors += Long.parseLong(w[1]);
						extents = true;
					}
				}
				if (extents) {
					// For example, 2097152 sectors times 512 gives 1073741824 bytes, one GB.
					return sectors * SECTOR;
				}
			}
		} catch (IOException | NumberFormatException e) {
		}
		throw new APIException(absoluteFileName + " is no disk descriptor");
	}

	/**
	 * See DiskService for the types; the extent is created sparse, so it takes no room until written.
	 */
	public void createDisk(int type, String fileName, int sizeInGig, boolean scsi) throws IOException {
		String createType;
		String extentType;
		if (type == TYPE_MONOLITHIC_FLAT) {
			createType = "monolithicFlat";
			extentType = "FLAT";
		} else if (type == TYPE_VMFS) {
			createType = "vmfs";
			extentType = "VMFS";
		} else {
			throw new IOException("unknown disk type " + type);
		}
		File descriptor = new File(fileName);
		String name = descriptor.getName();
		// disk.vmdk gives disk-flat.vmdk; a name without .vmdk is kept whole, so disk also gives
		// disk-flat.vmdk.
		String flatName = (name.endsWith(".vmdk") ? name.substring(0, name.length() - 5) : name) + "-flat.vmdk";
		// The 1024L factors make the arithmetic long, so sizes of 2 GB and more do not overflow
		// int.
		long bytes = sizeInGig * 1024L * 1024L * 1024L;
		long sectors = bytes / SECTOR;
		int heads = scsi ? 255 : 16;
		// Uses 63 sectors per track. With scsi, 10 GB is 20971520 sectors, and dividing by 255*63
		// gives 1305 cylinders; with ide, 16 heads give 20805 cylinders, capped to 16383.
		long cylinders = Math.min(sectors / (heads * 63), scsi ? Long.MAX_VALUE : 16383);

		// The extent is made first, in the descriptor's directory, so a failure here leaves no
		// descriptor that names it.
		try (RandomAccessFile flat = new RandomAccessFile(new File(descriptor.getAbsoluteFile().getParentFile(), flatName), "rw")) {
			flat.setLength(bytes);
		}
		try (FileWriter w = new FileWriter(descriptor)) {
			// A VMFS extent line ends after the file name, while a flat one ends with offset 0.
			w.write(HEADER + "\nversion=1\nCID=fffffffe\nparentCID=ffffffff\ncreateType=\"" + createType + "\"\n\n"
					+ "# Extent description\nRW " + sectors + " " + extentType + " \"" + flatName + "\"" + (type == TYPE_VMFS ? "" : " 0") + "\n\n"
					+ "# The Disk Data Base\n#DDB\n\nddb.virtualHWVersion = \"4\"\n"
					+ "ddb.adapterType = \"" + (scsi ? "lsilogic" : "ide") + "\"\n"
					+ "ddb.geometry.cylinders = \"" + cylinders + "\"\nddb.geometry.heads = \"" + heads + "\"\n"
					+ "ddb.geometry.sectors = \"63\"\n");
		}
	}
}
