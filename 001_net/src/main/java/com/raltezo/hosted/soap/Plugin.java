/*
 * JAXB-bound holder for one server plugin's name, version and enabled flag. Marshalling writes
 * them as the Name, Version and Enabled elements of the XML type Plugin, in that order.
 */
package com.raltezo.hosted.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Struct used to report a server plugin to the hosted service.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Plugin", propOrder = {
    "name",
    "version",
    "enabled"
})
public class Plugin {

    @XmlElement(name = "Name", required = true)
    protected String name;
    @XmlElement(name = "Version", required = true)
    protected String version;
    // The field is a primitive boolean, so an Enabled element that is left out reads as false.
    @XmlElement(name = "Enabled")
    protected boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

}
