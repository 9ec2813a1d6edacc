/*
 * Collects performance counters from a host server through VMWServer key lookups and writes them
 * into the base class's Stats record. Every lookup goes through getResource, which puts "system."
 * in front of the key; the numeric helpers parse the reply and fall back to a default the caller
 * supplies. update fills per-CPU and total CPU times in milliseconds, then sums disk and network
 * counters over the whitespace-separated device lists the server reports. The server reference is
 * assigned before init() runs, and the methods that null-check it return fixed values when it is
 * absent.
 */
package com.hp.mx.vmm.perfmon;

import com.hp.mx.vmm.vmlayer.vmware.VMWServer;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class PerformanceDataESXImpl extends PerformanceDataBase
{
    /**
     * Used only by update, to log a CPU parse failure without aborting the disk and network part.
     */
    private static final Logger logger = Logger.getLogger(PerformanceDataESXImpl.class);

    /**
     * Leaves esxServer null, so getNumCPUs, update, getFreeMemory and getTotalMemory take their
     * null-guard paths.
     */
    protected PerformanceDataESXImpl() throws RemoteException {}

    /**
     * The server is stored before init() is called so the field is already set while init() runs.
     */
    public PerformanceDataESXImpl(VMWServer esxServer)
            throws RemoteException
    {
        this.esxServer = esxServer;

        init();
    }

    /**
     * Reads "system.cpu.number"; for example a reply of "4" gives 4, while an unparsable or
     * missing reply falls back to 1, the same value used when there is no server.
     */
    protected int getNumCPUs()
    {
        if (esxServer == null)
        {
            // no server to ask, assume a single CPU
            return 1;
        }
        return (int) getResourceAsLong("cpu.number", 1);
    }

    /**
     * Splits the reply on whitespace, so "a b  c" gives three ids in order; an empty or missing
     * reply gives an empty list, which makes update's loops over it run zero times.
     */
    protected List getList(String id)
    {
        String l = getResource(id);
        List res = new ArrayList();
        StringTokenizer st = new StringTokenizer(l == null ? "" : l);
        while (st.hasMoreTokens())
        {
            res.add(st.nextToken());
        }
        return res;
    }

    /**
     * Keys are passed without the prefix, so "mem.avail" is looked up as "system.mem.avail"; there
     * is no null check on esxServer here, so callers guard it themselves.
     */
    protected String getResource(String id)
    {
        return esxServer.getResource("system." + id);
    }

    /**
     * Any exception turns into the default, including a null reply or a decimal such as "12.5",
     * which Long.parseLong rejects.
     */
    protected long getResourceAsLong(String id, long defaultValue)
    {
        String s = getResource(id);
        try
        {
            return Long.parseLong(s);
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }

    /**
     * A null reply makes Float.parseFloat throw, which the catch also maps to the default.
     */
    protected float getResourceAsFloat(String id, float defaultValue)
    {
        String s = getResource(id);
        try
        {
            return Float.parseFloat(s);
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }

    /**
     * Expects stats.cpus to hold at least ncpus entries, since index i runs from 0 to ncpus-1.
     */
    protected void update(Stats stats)
    {
        if (esxServer == null) return;
        try
        {
            long userSum = 0;
            long idleSum = 0;

            // If any CPU's reply is missing or unparsable, the exception ends the loop: CPUs
            // before it keep their new values, the aggregate stats.cpu fields stay unchanged, and
            // the method continues with disk and network.
            for (int i = 0; i < ncpus; i++)
            {
                // a multiplier of 1000 to get a value in msec which is
                // reasonable precision.
                long user = (long) (1000
                        * Double.parseDouble(getResource("cpu." + i + ".usedsec")));
                // The cast truncates, so 12.3456 seconds becomes 12345 ms; slot 0 holds used time
                // and slot 3 idle time, and total is their sum.
                long idle = (long) (1000
                        * Double.parseDouble(getResource("cpu." + i + ".idlesec")));
                stats.cpus[i].cycles[0] = user;
                stats.cpus[i].cycles[3] = idle;
                stats.cpus[i].total = user + idle;
                userSum += user;
                idleSum += idle;
            }

            // The aggregate is written only after every CPU parsed, so it is the sum of the
            // per-CPU values just stored.
            stats.cpu.total = userSum + idleSum;
            stats.cpu.cycles[0] = userSum;
            stats.cpu.cycles[3] = idleSum;
        }
        catch (Exception ex)
        {
            logger.warn("update() - error during parsing perf info", ex);
        }

        // The four counters are zeroed before summing so they reflect only this call, not an
        // earlier one.
        stats.diskWrittenBlocks = 0;
        stats.diskReadBlocks = 0;
        stats.netTransmittedBytes = 0;
        stats.netReceivedBytes = 0;

        // Each id from the list is placed into the key, for example id "x" gives
        // "disk.x.KBwritten"; a missing or unparsable counter adds 0 instead of failing.
        List luns = getList("disk.HTL");
        long diskWrite = 0;
        long diskRead = 0;

        for (int i = 0; i < luns.size(); i++)
        {
            diskWrite += getResourceAsLong("disk." + luns.get(i) + ".KBwritten",
                    0);
            diskRead += getResourceAsLong("disk." + luns.get(i) + ".KBread", 0);
        }

        // Adapter ids are handled like disk ids, with "totKBRx" and "totKBTx" read per adapter.
        List macs = getList("net.adapters");
        long netRead = 0;
        long netWrite = 0;

        for (int i = 0; i < macs.size(); i++)
        {
            netRead += getResourceAsLong("net." + macs.get(i) + ".totKBRx", 0);
            netWrite += getResourceAsLong("net." + macs.get(i) + ".totKBTx", 0);
        }

        // network counters are reported in KB, stats hold bytes
        stats.diskReadBlocks += diskRead;
        // Disk totals are stored as summed, with no scaling applied.
        stats.diskWrittenBlocks += diskWrite;
        // For example 3 KB received becomes 3072 bytes.
        stats.netReceivedBytes += netRead * 1024;
        stats.netTransmittedBytes += netWrite * 1024;
    }

    /**
     * Returns the "mem.avail" reply, in KB; 0 when there is no server or the reply does not
     * parse.
     */
    public long getFreeMemory()
    {
        if (esxServer == null) return 0;
        return getResourceAsLong("mem.avail", 0);
    }

    /**
     * Returns the "mem.vmkernel" reply, given in MB, in KB like getFreeMemory, with the same 0
     * fallback.
     */
    public long getTotalMemory()
    {
        if (esxServer == null) return 0;
        return getResourceAsLong("mem.vmkernel", 0) * 1024;
    }

    @Override
    public String getSignature()
    {
        return "ESX Performance Data";
    }

    /**
     * This and the next two methods return constants without touching esxServer, so they also work
     * on an instance built with the no-argument constructor.
     */
    @Override
    public short getReservedSystemCapacity() throws RemoteException
    {
        // not supported for ESX
        return -1;
    }

    @Override
    public short getMaximumSystemCapacity() throws RemoteException
    {
        // not supported for ESX
        return -1;
    }

    @Override
    public short getRelativeWeight() throws RemoteException
    {
        // not supported for ESX
        return -1;
    }

    /**
     * May be null when the protected constructor was used; getResource relies on callers checking
     * it.
     */
    protected VMWServer esxServer;

    /**
     * Entries alternate between a key and its description, so a key sits at index 2k and its text
     * at 2k+1; keys carry the "system." prefix that getResource adds, and placeholders such as
     * "<HTL>" and "<device>" mark where a device id from the lists goes.
     */
    String res[] = { "system.sys.cosUptime",
            "VMware Service Console uptime, in seconds.",
            "system.sys.vmkUptime", "VMkernel uptime, in seconds.",
            "system.cpu.number", "Number of CPUs on the ESX Server system.",
            "system.cpu.1", "Information about the CPU (specified by #).",
            "system.cpu.1.idlesec",
            "Idle time, in seconds, of the physical or logical CPU (specified by #).",
            "system.cpu.1.usedsec",
            "Time, in seconds, the physical or logical CPU (specified by #) is in use.",
            "system.mem.avail",
            "Amount of memory, in KB, available for all virtual machines.",
            "system.mem.COS",
            "Amount of memory, in KB, allocated to the service console.",
            "system.mem.COSavail",
            "Amount of free memory, in KB, available to the service console.",
            "system.mem.active",
            "Amount of memory (subset of system.mem.size) that has been recently used.",
            "system.mem.cosUsage",
            "Amount of memory, in KB, currently used by the service console. ",
            "system.mem.cpt-tgt",
            "Total amount of data, in KB, read from suspend files for all virtual machines.",
            "system.mem.cptread",
            "Sum of cptread (KB read from suspend files) for all running virtual machines.",
            "system.mem.mctltgt",
            "Total amount of memory, in KB, that the vmmemctl balloon drivers should reclaim from all guest operating systems in running VMs.",
            "system.mem.memctl",
            "Total amount of memory, in KB, that the vmmemctl balloon drivers have reclaimed from all running VMs.",
            "system.mem.overhd",
            "Sum of the current overhead memory, in KB, for all running VMs.",
            "system.mem.ovhdmax",
            "Sum of the maximum overhead memory, in KB, for all running VMs.",
            "system.mem.reservedMem",
            "ESX Server 2.1.x.: Reserved memory, in KB, across all running VMs.",
            "system.mem.reservedSwap",
            "ESX Server 2.1.x.: Reserved swap space, in KB, across all VMs.",
            "system.mem.shared", "Memory allocated and shared between VMs.",
            "system.mem.sharedCommon",
            "ESX Server 2.1.x.: Total amount of memory, in MB, that\u75f4 required for a single copy of shared pages in running VMs.",
            "system.mem.sharedVM",
            "ESX Server 2.1.x.: Total amount of shared memory, in MB, for running VMs.",
            "system.mem.size",
            "Sum of the current memory size, in KB, for all running VMs.",
            "system.mem.sizetgt",
            "Sum of the target memory size, in KB, for all running VMs.",
            "system.mem.swapin",
            "ESX Server 2.1.x.: Cumulative memory, in KB, swapped into memory since the last time ESX Server was booted.",
            "system.mem.swapout",
            "ESX Server 2.1.x.: Cumulative memory, in KB, swapped out to disk since the last time ESX Server was booted.",
            "system.mem.swapped",
            "Sum of currently swapped memory, in KB, for all running VMs.",
            "system.mem.swaptgt",
            "For all running virtual machines, the target memory size, in KB, used for swapping to the VMFS swap files.",
            "system.mem.sysCodeSize",
            "ESX Server 2.1.x.: VMkernel code size (memory used to store the executable instructions of the VMkernel).",
            "system.mem.sysHeapSize",
            "ESX Server 2.1.x.: Amount of memory allocated, in KB, to the VMkernel heap file.",
            "system.mem.sysUsage",
            "ESX Server 2.1.x.: Amount of overhead memory, in KB, currently used by the VMkernel.",
            "system.mem.totalMem",
            "ESX Server 2.1.x.: Total amount of memory, in KB, on ESX Server.",
            "system.mem.totalSwap",
            "ESX Server 2.1.x.: Total amount of swap space, in MB, on ESX Server.",
            "system.mem.vmMaxSize",
            "Memory size of the largest virtual machine that can be powered on, if the minimum (min) size is unspecified.",
            "system.mem.vmkUsage",
            "Amount of memory, in KB, currently used by the VMkernel.",
            "system.mem.vmkernel",
            "Amount of memory, in MB, currently allocated to the VMkernel.",
            "system.disk.<HTL>.KBread",
            "Total data read (in KB) for the target SCSI device specified by <HTL>.",
            "system.disk.<HTL>.KBwritten",
            "Total data written (in KB) for the target SCSI device specified by <HTL>.",
            "system.disk.<HTL>.busResets",
            "Total number of bus resets for the target SCSI device specified by <HTL>.",
            "system.disk.<HTL>.cmds",
            "Total number of commands for the target SCSI device specified by <HTL>.",
            "system.disk.<HTL>.cmdsAborted",
            "Total number of commands aborted for the target SCSI device specified by <HTL>.",
            "system.disk.<HTL>.reads",
            "Total number of reads for the target SCSI device specified by <HTL>.",
            "system.disk.<HTL>.writes",
            "Total number of writes for the target SCSI device specified by <HTL>.",
            "system.net.<device>.totKBRx",
            "Total amount of data received (in KB) on the virtual switch attached",
            "system.net.<device>.totKBTx",
            "Total amount of data transmitted (in KB) on the virtual switch",
            "system.net.<device>.totPktsRx",
            "Total number of packets received on the virtual switch attached",
            "system.net.<device>.totPktsTx",
            "Total number of packets transmitted on the virtual switch attached",
            "system.worlds",
            "Space-delimited set of IDs listing running virtual machines.",
            "system.net.adapters",
            "Space-delimited set of bonds and physical network adapters; for example, bond0 or vmnet_0.",
            "system.disk.HTL",
            "Space-delimited set of disks specified as a set of host target LUN" };

}
