/*
 * Holds one command entry that JAXB fills from the CommandArray returned by the port's
 * ServerCommands and GetCommands operations, with elements read and written in propOrder order.
 */
package com.raltezo.hosted.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Struct used to store commands from the hosted service.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Command", propOrder = {
    "id", 
    "command", 
    "args",
    "type",
    "start",
    "repeats",
    "scheduled"
})
public class Command {

    // Primitive int, so a missing element leaves it 0 rather than null; type behaves the same way.
    protected int id;
    @XmlElement(required = true)
    protected String command;
    @XmlElement(required = true)
    protected String args;
    protected int type;
    // Start, repeats and scheduled are wrapper types, so each stays null when its element is
    // absent.
    protected Double start;
    protected Integer repeats;
    protected Boolean scheduled;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String value) {
        this.command = value;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String value) {
        this.args = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        this.type = value;
    }

    public Double getStart() {
        return start;
    }

    public void setStart(Double value) {
        this.start = value;
    }

    public Integer getRepeats() {
        return repeats;
    }

    public void setRepeats(Integer value) {
        this.repeats = value;
    }
    
    // Returns a Boolean that may be null; unboxing it to boolean without a check throws
    // NullPointerException.
    public Boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(Boolean value) {
        this.scheduled = value;
    }

}
