/*
 * Builds the XML block for threshold events, labelling the VM as VM System Name and titling the
 * block VM Event Details. It adds no logging logic of its own: the inherited
 * addActiveEventToEventLog calls this override, so its message argument lands in
 * sysShortDescription and its details argument in sysLongDescription, and the object's own
 * shortDescription field is not used.
 */
package com.hp.mx.vmm.hpsim.integration.events;

/**
 * The class handles the event thresholds as they come into vmtools.
 */
public class ThresholdEventType extends EventType {

	/**
	 * The default constructor
	 * @param eventID the id for the event
	 * @param eventName the name for the event
	 * @param shortDescription the short description for the event
	 * @param defaultSeverity the default severity of this event
	 * @param category the category of the event
	 * @param language the language of the event
	 * @param eventHandler the handler for the event
	 */
    public ThresholdEventType(String eventID, String eventName,
                              String shortDescription, String defaultSeverity,
                              String category, String language,
                              String eventHandler) {
        // All fields are stored by the base constructor; nothing here is specific to thresholds
        // until a block is built.
        super(eventID, eventName, shortDescription, defaultSeverity, category,
              language, eventHandler);
    }
    
    /**
     * Returns the information pertaining to the created event.
     * @param host the host to put the event against
     * @param vm the vm to put the event against
     * @param shortDesc the short description of the event
     * @param longDesc the longer description for the event
     * @return string array of information for the event
     */    
    public String[] getExtendedDataBlock(String host, String vm,
                                         String shortDesc, String longDesc) {
        // Host and VM parts are optional as in the base class, but the title and both descriptions
        // are always written.
        java.util.ArrayList info = new java.util.ArrayList();
        
        // add all the information about this event
        info.add("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        info.add("<event>");
        if (host != null) {
    		info.add("<labelSystemsToScan><labelSystemsToScan_xlate lang=\"en\">" + EventLabel.Hostname_en + "</labelSystemsToScan_xlate><labelSystemsToScan_xlate lang=\"ja\">" + EventLabel.Hostname_ja + "</labelSystemsToScan_xlate></labelSystemsToScan>");
            info.add("<sysSystemsToScan>" + xmlEscape(host) + "</sysSystemsToScan>");
        }
        if (vm != null) {
            info.add("<labelSystemsToScan><labelSystemsToScan_xlate lang=\"en\">" + EventLabel.VM_System_Name_en + "</labelSystemsToScan_xlate><labelSystemsToScan_xlate lang=\"ja\">" + EventLabel.VM_System_Name_ja + "</labelSystemsToScan_xlate></labelSystemsToScan>");
            info.add("<sysSystemsToScan>" + xmlEscape(vm) + "</sysSystemsToScan>");
        }
		// Unlike the base block there is no separate details label; the long description carries
		// that text.
		info.add("<labelTitle><labelTitle_xlate lang=\"en\">" + EventLabel.VM_Event_Details_en + "</labelTitle_xlate><labelTitle_xlate lang=\"ja\">" + EventLabel.VM_Event_Details_ja + "</labelTitle_xlate></labelTitle>");
        info.add("<sysShortDescription>" + xmlEscape(shortDesc) + "</sysShortDescription>");
        info.add("<sysLongDescription>" + xmlEscape(longDesc) + "</sysLongDescription>");
		info.add("</event>");

        return (String[])info.toArray(new String[info.size()]);
    }

    /**
     * A private copy of the escaping helper, needed because the base class's version is private;
     * it maps &, <, >, " and ' to entities and passes other characters through, e.g. a<b&c becomes
     * a&lt;b&amp;c, and null becomes empty.
     */
    private static String xmlEscape(String s) {
        if (s == null) {
            return "";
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
