/*
 * Holds fixed label text for the event XML blocks: each _en constant is written under lang="en"
 * and its _ja twin under lang="ja" inside the same label element, so the two always travel as a
 * pair.
 */
package com.hp.mx.vmm.hpsim.integration.events;

/**
 * The Input Strings for the translations of the displayed event parameters
 */
public class EventLabel {
    public static final String Hostname_en = "Hostname";
    public static final String VM_Name_en = "VM Name";
    public static final String Details_en = "Details";
    public static final String Message_en = "Message";
    public static final String VM_System_Name_en = "VM System Name";
    public static final String VM_Event_Details_en = "VM Event Details";
    public static final String Source_VM_Host_en = "Source VM Host";
    public static final String Target_VM_Host_en = "Target VM Host";
    public static final String VM_Container_Name_en = "VM Container Name";

    /**
     * The _ja values are written as Unicode escapes; keep each one paired with the _en constant of
     * the same prefix, since the block builders place them side by side.
     */
    public static final String Hostname_ja = "\u30db\u30b9\u30c8\u540d";
    public static final String VM_Name_ja = "VM\u540d";
    public static final String Details_ja = "\u8a73\u7d30";
    public static final String Message_ja = "\u30e1\u30c3\u30bb\u30fc\u30b8";
    public static final String VM_System_Name_ja = "VM\u30b7\u30b9\u30c6\u30e0\u540d";
    public static final String VM_Event_Details_ja = "VM\u30a4\u30d9\u30f3\u30c8\u8a73\u7d30";
    public static final String Source_VM_Host_ja = "\u30bd\u30fc\u30b9VM\u30db\u30b9\u30c8";
    public static final String Target_VM_Host_ja = "\u30bf\u30fc\u30b2\u30c3\u30c8VM\u30db\u30b9\u30c8";
    public static final String VM_Container_Name_ja = "VM\u30b3\u30f3\u30c6\u30ca\u540d";
}
