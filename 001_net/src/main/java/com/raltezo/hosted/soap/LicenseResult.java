package com.raltezo.hosted.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LicenseResult", propOrder = {
    "valid",
    "message"
})
public class LicenseResult {

    // A primitive boolean, so a reply without a Valid element unmarshals as false and reads as an
    // invalid result.
    @XmlElement(name = "Valid")
    protected boolean valid;
    // Declared required, but it is null if the reply leaves it out, so check before use.
    @XmlElement(name = "Message", required = true)
    protected String message;

    /**
     * Gets the value of the valid property.
     * 
     * @return
     *     possible object is
     *     {@link boolean }
     *     
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Sets the value of the valid property.
     * 
     * @param value
     *     allowed object is
     *     {@link boolean }
     *     
     */
    public void setValid(boolean value) {
        this.valid = value;
    }

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessage(String value) {
        this.message = value;
    }

}
