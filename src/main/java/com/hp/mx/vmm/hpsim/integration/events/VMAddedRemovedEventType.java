/*
 * Builds the XML block for VM added and removed events, taking both descriptions from the event id
 * instead of from arguments. The inherited addActiveEventToEventLog still chooses the device,
 * severity and host display name and then calls this override, so the message and details it
 * receives are dropped.
 */
package com.hp.mx.vmm.hpsim.integration.events;

/**
 * Class for the event types that handle vms being added and removed
 */
public class VMAddedRemovedEventType extends EventType {

	/**
	 * Constructor for the class
	 * @param eventID the id for the event
	 * @param eventName the name for the event
	 * @param shortDescription the short description for the event
	 * @param defaultSeverity the default severity of this event
	 * @param category the category of the event
	 * @param language the language of the event
	 * @param eventHandler the handler for the event
	 */
    public VMAddedRemovedEventType(String eventID, String eventName,
                              String shortDescription, String defaultSeverity,
                              String category, String language,
                              String eventHandler) {
        // Only delegates; the event id given here decides the descriptions later, when a block is
        // built.
        super(eventID, eventName, shortDescription, defaultSeverity, category,
              language, eventHandler);
    }
    
    /**
     * The extended datablock; the descriptions are derived from the event id
     * @param host the host
     * @param vm the vm name
     * @param message not used
     * @param details not used
     * @return the resulting extended datablock
     */
    public String[] getExtendedDataBlock(String host, String vm,
                                         String message, String details) {
    	String longDesc = "";
    	String shortDesc = "";
    	
    	// set the short & long descriptions depending on what the event id is
        if (getEventID().equals("vmmAdd")) {
        	shortDesc = "VM added";
        	longDesc = "A VM has been added to the VM host";
        } else if (getEventID().equals("vmmRemove")) {
        	shortDesc = "VM removed";
        	longDesc = "A VM has been removed from the VM host";
        }
        
        java.util.ArrayList info = new java.util.ArrayList();
        
        // add all the information
        info.add("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        info.add("<event>");
		// The host is written under a singular labelSystemToScan element headed Source VM Host
		// and, unlike the VM, is added unconditionally.
		info.add("<labelSystemToScan><labelSystemToScan_xlate lang=\"en\">" + EventLabel.Source_VM_Host_en + "</labelSystemToScan_xlate><labelSystemToScan_xlate lang=\"ja\">" + EventLabel.Source_VM_Host_ja + "</labelSystemToScan_xlate></labelSystemToScan>");
        info.add("<sysSystemToScan>" + xmlEscape(host) + "</sysSystemToScan>");
        // The VM part is included only when a name is given; the inherited logging method passes
        // null here when its vm argument is empty.
        if (vm != null) {
            info.add("<labelSystemsToScan><labelSystemsToScan_xlate lang=\"en\">" + EventLabel.VM_System_Name_en + "</labelSystemsToScan_xlate><labelSystemsToScan_xlate lang=\"ja\">" + EventLabel.VM_System_Name_ja + "</labelSystemsToScan_xlate></labelSystemsToScan>");
            info.add("<sysSystemsToScan>" + xmlEscape(vm) + "</sysSystemsToScan>");
        }
		info.add("<labelTitle><labelTitle_xlate lang=\"en\">" + EventLabel.VM_Event_Details_en + "</labelTitle_xlate><labelTitle_xlate lang=\"ja\">" + EventLabel.VM_Event_Details_ja + "</labelTitle_xlate></labelTitle>");
        // The descriptions are fixed literals chosen above, so they are inserted without escaping.
        info.add("<sysShortDescription>" + shortDesc + "</sysShortDescription>");
        info.add("<sysLongDescription>" + longDesc + "</sysLongDescription>");
		info.add("</event>");

        return (String[])info.toArray(new String[info.size()]);
    }

    /**
     * A private copy of the escaping helper because the base class's version is private; it uses
     * the same five-character mapping, and null in gives null out.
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
