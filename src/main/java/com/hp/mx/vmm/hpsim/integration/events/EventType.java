/*
 * Describes one kind of event by id, name, descriptions, severity, category, language and handler,
 * and turns a host, a VM and text into XML lines for logging. addActiveEventToEventLog resolves a
 * display name for the host through the agent grid, picks the device to log on, falls back to the
 * default severity, builds the block with getExtendedDataBlock and hands all of it to
 * Events.addEvent. That call is dispatched dynamically, so subclasses that override
 * getExtendedDataBlock change what gets logged.
 */
package com.hp.mx.vmm.hpsim.integration.events;

import com.hp.mx.vmm.hpsim.integration.MatchAgentIPAddress;
import com.hp.mx.vmm.util.StringUtils;
import com.hp.mx.vmm.vmtools.grid.AgentInfo;
import com.hp.mx.vmm.vmtools.grid.GridFactory;
import com.hp.mx.vmm.vmtools.grid.GridImpl;
import com.hp.mx.vmm.vmtools.helper.Helper;

/**
 * A class that represents an event.  Allows for creation of an XML
 * data block to represent the event.
 */
public class EventType {
    /**
     * Fields of the event class
     */
    protected String category;
    protected String shortDescription;
    protected String defaultSeverity;
    /**
     * eventID is passed to Events.addEvent as the event's identity, and subclasses compare it to
     * fixed strings to choose their texts and target device.
     */
    protected String eventID;
    protected String eventName;
    protected String language;
    protected String eventHandler;
    
    /**
     * The constructor, it requires all fields of the event to be set up
     * @param eventID the event's id
     * @param eventName the event's name
     * @param shortDescription the event's short description
     * @param defaultSeverity the event's default severity
     * @param category the event's category
     * @param language the event's language
     * @param eventHandler the event's event handler
     */
    public EventType(String eventID, String eventName, String shortDescription,
    		String defaultSeverity, String category, String language,
    		String eventHandler) {
    	this.category = category;
    	this.shortDescription = shortDescription;
    	this.defaultSeverity = defaultSeverity;
    	this.eventID = eventID;
    	this.eventName = eventName;
    	this.language = language;
    	this.eventHandler = eventHandler;
    }

    /**
     * Getter and setter methods for events
     * @return string of the requested category, severity, id, name, etc...
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDefaultSeverity() {
        return defaultSeverity;
    }

    public void setDefaultSeverity(String defaultSeverity) {
        this.defaultSeverity = defaultSeverity;
    }

    public String getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(String eventHandler) {
        this.eventHandler = eventHandler;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }
    


    /**
     * Add the details to the event xml data block, one line per element.
     * Host and vm names, the short description, the message and the details
     * are only added when they are not null.
     * @param host the host name
     * @param vm the vm name
     * @param message the given message to attach
     * @param details the details of the event
     * @return string array of the information required in the XML events
     */
    public String[] getExtendedDataBlock(String host, String vm, String message, String details) throws NotSupportedException {
    	// Each entry is one XML line: the declaration and the event opening tag come first, the
    	// closing tag comes last, and optional label and value pairs sit between.
    	java.util.ArrayList info = new java.util.ArrayList();

    	// Append all the information for the events log information
    	info.add("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    	info.add("<event>");
    	if (host != null) {
    		// Each value element follows a label element holding both language texts; values are
    		// escaped, while the constant labels go in as they are.
    		info.add("<labelSystemsToScan><labelSystemsToScan_xlate lang=\"en\">" + EventLabel.Hostname_en + "</labelSystemsToScan_xlate><labelSystemsToScan_xlate lang=\"ja\">" + EventLabel.Hostname_ja + "</labelSystemsToScan_xlate></labelSystemsToScan>");
    		info.add("<sysSystemsToScan>" + xmlEscape(host) + "</sysSystemsToScan>");
    	}
    	if (vm != null) {
    		info.add("<labelSystemsToScan><labelSystemsToScan_xlate lang=\"en\">" + EventLabel.VM_Name_en + "</labelSystemsToScan_xlate><labelSystemsToScan_xlate lang=\"ja\">" + EventLabel.VM_Name_ja + "</labelSystemsToScan_xlate></labelSystemsToScan>");
    		info.add("<sysSystemsToScan>" + xmlEscape(vm) + "</sysSystemsToScan>");
    	}
    	// The title is always added, so with every optional part null the block is four lines
    	// long.
    	info.add("<labelTitle><labelTitle_xlate lang=\"en\">" + EventLabel.Details_en + "</labelTitle_xlate><labelTitle_xlate lang=\"ja\">" + EventLabel.Details_ja + "</labelTitle_xlate></labelTitle>");
    	if (shortDescription != null) {
    		info.add("<sysShortDescription>" + xmlEscape(shortDescription) + "</sysShortDescription>");
    	}
    	if (message != null) {
    		info.add("<sysLongDescription>" + xmlEscape(message) + "</sysLongDescription>");
    	}
    	if (details != null) {
    		info.add("<labelPVMPatchDetails><labelPVMPatchDetails_xlate lang=\"en\">" + EventLabel.Message_en + "</labelPVMPatchDetails_xlate><labelPVMPatchDetails_xlate lang=\"ja\">" + EventLabel.Message_ja + "</labelPVMPatchDetails_xlate></labelPVMPatchDetails>");
    		info.add("<sysPVMPatchDetails>" + xmlEscape(details) + "</sysPVMPatchDetails>");
    	}
    	info.add("</event>");

    	return (String[])info.toArray(new String[info.size()]);
    }

    /**
     * Parses the components necessary, creates the extended data block,
     * and adds the event
     * @param host the host to add an event to
     * @param vm the vm to add an event to
     * @param severity the severity of the event
     * @param message the message to send
     * @param details the event details
     * @return true if the event is added or not
     */
    public boolean addActiveEventToEventLog(String host, String vm, String severity, String message, String details) throws NotSupportedException {
    	// hostname and vmname feed the block and devicename picks where the event is logged; a
    	// part left null is left out of the block.
    	String hostname = null;
    	String vmname = null;
    	String devicename = null;

    	if (!StringUtils.isEmpty(host)) {
    		// determine host name to use for display
    		try {
    			// The grid is searched for an agent matching host; the name is taken from the
    			// getSimSystemInfo device name, then the system hostname, then the location
    			// string, whichever is first not empty. Any exception keeps host as given, e.g.
    			// "srv1" with no agent found stays "srv1".
    			GridImpl grid = GridFactory.getInstance(); 
    			AgentInfo ai = Helper.findAgent(grid.getGridInstance(), new MatchAgentIPAddress(host));
    			if (ai != null) {
    				host = ai.getSimSystemInfo().getDeviceName();
    				if (StringUtils.isEmpty(host)) {
    					host = ai.getSystemInfo().getHostname();
    				}
    				if (StringUtils.isEmpty(host)) {
    					host = ai.getLocationString();
    				}
    			}
    		} catch (Exception e) {
    			// ignore and just use what we were given
    		}
    		// If an agent is found but all three names are empty, host is empty or null here, and
    		// the VM then decides the device.
    		hostname = host;
    		devicename = host;
    	}
    	
    	if (!StringUtils.isEmpty(vm)) {
    		vmname = vm;
    		// The VM becomes the device only when there is no host name: host null and vm "vm1"
    		// logs on "vm1", while host "srv1" and vm "vm1" logs on "srv1" with both names in the
    		// block.
    		if (StringUtils.isEmpty(devicename)) {
    			devicename = vmname;
    		}
    	}
    	
    	// With no host and no VM there is no device, so nothing is built or logged and false is
    	// returned.
    	if (StringUtils.isEmpty(devicename)) {
    		// no place to log the event
    		return false;
    	}
    	
    	if (StringUtils.isEmpty(severity)) {
    		severity = this.getDefaultSeverity();
    	}
    	
    	// The state passed is always ACTIVE, and the result is whatever Events.addEvent returns.
    	return Events.addEvent(devicename, eventID, severity, "ACTIVE", getExtendedDataBlock(hostname, vmname, message, details));
    }

    /**
     * Writes the fields as one comma-separated line, each in double quotes, in the order id,
     * language, name, short description, severity, handler, category, then an unquoted 0.
     */
    public String toString() {
    	StringBuffer res = new StringBuffer();
    	
		res.append("\"");
		res.append(eventID);
		res.append("\",\"");
		res.append(language);
		res.append("\",\"");
		res.append(eventName);
		res.append("\",\"");
		res.append(shortDescription);
		res.append("\",\"");
		res.append(defaultSeverity);
		res.append("\",\"");
		res.append(eventHandler);
		res.append("\",\"");
		res.append(category);
		res.append("\",0");

		return res.toString();
    }

    /**
     * Replaces the five XML special characters with entities in one pass, and null gives null;
     * e.g. Tom's <vm> becomes Tom&apos;s &lt;vm&gt;. Being private, it is not visible to
     * subclasses.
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
