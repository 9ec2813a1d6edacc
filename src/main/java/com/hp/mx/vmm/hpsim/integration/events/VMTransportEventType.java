/*
 * Models copy and move events that involve a source and a target host and VM. Its four-argument
 * getExtendedDataBlock overrides the base one, deriving both descriptions and a details sentence
 * from the event id, and a four-argument addActiveEventToEventLog picks the device from that id
 * and logs with the default severity. The inherited five-argument logging method is overridden to
 * throw, so callers must use the four-argument form.
 */
package com.hp.mx.vmm.hpsim.integration.events;

/**
 * The vm transport event type class
 */
public class VMTransportEventType extends EventType {
    public VMTransportEventType(String eventID, String eventName,
                              String shortDescription, String defaultSeverity,
                              String category, String language,
                              String eventHandler) {
        super(eventID, eventName, shortDescription, defaultSeverity, category,
              language, eventHandler);
    }
    /**
     * The parameter positions differ from the base method's host, vm, message and details: here
     * they are source host, source VM, target host and target VM.
     */
    public String[] getExtendedDataBlock(String sourcehost, String sourcevm,
                                         String targethost, String targetvm) {
        String shortDesc = "";
        String longDesc = "";
        String details = "";
        
        // Begin and abort events name the target in the details sentence, and finish events name
        // the source; e.g. vmmBeginCopy with target VM vm2 on hostB gives "The VM will be copied
        // to vm2 on hostB", and with no target VM "The VM will be copied to hostB". An unknown id
        // leaves all three texts empty.
        String target = targetvm == null ? targethost : targetvm + " on " + targethost;
        String source = sourcevm == null ? sourcehost : sourcevm + " on " + sourcehost;
        if (getEventID().equals("vmmBeginCopy")) {
            shortDesc = "VM Copy Started";
            longDesc = "VMM has started copying a VM";
            details = "The VM will be copied to " + target;
        } else if (getEventID().equals("vmmFinishCopy")) {
            shortDesc = "VM Copy Finished";
            longDesc = "VMM has finished copying a VM";
            details = "The VM was copied from " + source;
        } else if (getEventID().equals("vmmAbortCopy")) {
            shortDesc = "VM Copy Aborted";
            longDesc = "A VM copy was aborted";
            details = "The copy to " + target + " was aborted";
        } else if (getEventID().equals("vmmBeginMove")) {
            shortDesc = "VM Move Started";
            longDesc = "VMM has started moving a VM";
            details = "The VM will be moved to " + target;
        } else if (getEventID().equals("vmmFinishMove")) {
            shortDesc = "VM Move Finished";
            longDesc = "VMM has finished moving a VM";
            details = "The VM was moved from " + source;
        } else if (getEventID().equals("vmmAbortMove")) {
            shortDesc = "VM Move Aborted";
            longDesc = "A VM move was aborted";
            details = "The move to " + target + " was aborted";
        }
        
        java.util.ArrayList info = new java.util.ArrayList();
        
        // add all the information about this event
        info.add("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        info.add("<event>");
		// Source and target hosts are always written under the singular element names, while the
		// source and target VM parts are optional plural elements added only for non-null names.
		info.add("<labelSystemToScan><labelSystemToScan_xlate lang=\"en\">" + EventLabel.Source_VM_Host_en + "</labelSystemToScan_xlate><labelSystemToScan_xlate lang=\"ja\">" + EventLabel.Source_VM_Host_ja + "</labelSystemToScan_xlate></labelSystemToScan>");
        info.add("<sysSystemToScan>" + xmlEscape(sourcehost) + "</sysSystemToScan>");  // the source host
        if (sourcevm != null) {
            info.add("<labelSystemsToScan><labelSystemsToScan_xlate lang=\"en\">" + EventLabel.VM_System_Name_en + "</labelSystemsToScan_xlate><labelSystemsToScan_xlate lang=\"ja\">" + EventLabel.VM_System_Name_ja + "</labelSystemsToScan_xlate></labelSystemsToScan>");
            info.add("<sysSystemsToScan>" + xmlEscape(sourcevm) + "</sysSystemsToScan>");  // the source vm
        }
		info.add("<labelSystemScanned><labelSystemScanned_xlate lang=\"en\">" + EventLabel.Target_VM_Host_en + "</labelSystemScanned_xlate><labelSystemScanned_xlate lang=\"ja\">" + EventLabel.Target_VM_Host_ja + "</labelSystemScanned_xlate></labelSystemScanned>");
        info.add("<sysSystemScanned>" + xmlEscape(targethost) + "</sysSystemScanned>");  // the target host
        if (targetvm != null) {
            info.add("<labelSystemsScanned><labelSystemsScanned_xlate lang=\"en\">" + EventLabel.VM_Container_Name_en + "</labelSystemsScanned_xlate><labelSystemsScanned_xlate lang=\"ja\">" + EventLabel.VM_Container_Name_ja + "</labelSystemsScanned_xlate></labelSystemsScanned>");
            info.add("<sysSystemsScanned>" + xmlEscape(targetvm) + "</sysSystemsScanned>");  // the target vm
        }
		info.add("<labelTitle><labelTitle_xlate lang=\"en\">" + EventLabel.VM_Event_Details_en + "</labelTitle_xlate><labelTitle_xlate lang=\"ja\">" + EventLabel.VM_Event_Details_ja + "</labelTitle_xlate></labelTitle>");
        // The details sentence gets its own label and, unlike the two descriptions, is escaped
        // because it contains caller-supplied names.
        info.add("<labelPVMPatchDetails><labelPVMPatchDetails_xlate lang=\"en\">" + EventLabel.VM_Event_Details_en + "</labelPVMPatchDetails_xlate><labelPVMPatchDetails_xlate lang=\"ja\">" + EventLabel.VM_Event_Details_ja + "</labelPVMPatchDetails_xlate></labelPVMPatchDetails>");
        info.add("<sysPVMPatchDetails>" + xmlEscape(details) + "</sysPVMPatchDetails>");  // the copy/move details
        info.add("<sysShortDescription>" + shortDesc + "</sysShortDescription>");
        info.add("<sysLongDescription>" + longDesc + "</sysLongDescription>");
		info.add("</event>");

        return (String[])info.toArray(new String[info.size()]);
    }

    // overload existing EventType function with the specific information necessary for the given event type
    public boolean addActiveEventToEventLog(String sourcehost, String sourcevm, String targethost, String targetvm) {
    	// Starts and aborts are logged on the source host and finishes on the target host; e.g.
    	// vmmFinishMove from hostA to hostB is logged on hostB.
    	String devicename = "";
    	
    	// determine where to put the event
        if (getEventID().equals("vmmBeginCopy")) {
        	// copy starting - log on the source
        	devicename = sourcehost;
        } else if (getEventID().equals("vmmFinishCopy")) {
        	// copy finished - log on the target
        	devicename = targethost;
        } else if (getEventID().equals("vmmAbortCopy")) {
        	// copy aborted - log on the source
        	devicename = sourcehost;
        } else if (getEventID().equals("vmmBeginMove")) {
        	// move starting - log on the source
        	devicename = sourcehost;
        } else if (getEventID().equals("vmmFinishMove")) {
        	// move finished - log on the target
        	devicename = targethost;
        } else if (getEventID().equals("vmmAbortMove")) {
        	// move aborted - log on the source
        	devicename = sourcehost;
        } else {
    		// An id outside the six known ones logs nothing and returns false.
    		return false;
        }

    	// Severity is always the default, as this form takes no severity argument; the same four
    	// names then go on to build the block.
    	return Events.addEvent(devicename, eventID, getDefaultSeverity(), "ACTIVE", getExtendedDataBlock(sourcehost, sourcevm, targethost, targetvm));
    }
    // overshadow the parent method to prevent the call
    public boolean addActiveEventToEventLog(String host, String vm, String severity, String message, String details) throws NotSupportedException {
    	// Callers, including code that holds an EventType reference, get NotSupportedException
    	// from this form and must use the four-argument method.
    	throw new NotSupportedException("Call the overloaded method instead.");
    }

    /**
     * A private copy of the escaping helper, since the base class's version is not visible here;
     * &, <, >, " and ' become entities, and null stays null.
     */
    private static String xmlEscape(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
