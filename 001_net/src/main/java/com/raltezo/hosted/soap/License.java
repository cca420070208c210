package com.raltezo.hosted.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder sets the sequence Key, Hash1 through Hash6. Moving fields in the class does not change
 * the XML, but editing this list does. Every entry must match a field name, or building the JAXB
 * context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "License", propOrder = {
    "key", 
    "hash1", 
    "hash2", 
    "hash3", 
    "hash4", 
    "hash5", 
    "hash6"
})
public class License {

    // All seven elements are declared required, yet nothing here enforces it. Any of them can be
    // null after unmarshalling a document that omits it, or after building an instance without
    // calling every setter.
    @XmlElement(name = "Key", required = true)
    protected String key;
    // The hash values are carried as plain strings. This class neither computes nor checks them;
    // it only moves them to and from XML under the names Hash1 to Hash6.
    @XmlElement(name = "Hash1", required = true)
    protected String hash1;
    @XmlElement(name = "Hash2", required = true)
    protected String hash2;
    @XmlElement(name = "Hash3", required = true)
    protected String hash3;
    @XmlElement(name = "Hash4", required = true)
    protected String hash4;
    @XmlElement(name = "Hash5", required = true)
    protected String hash5;
    @XmlElement(name = "Hash6", required = true)
    protected String hash6;

    /**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Gets the value of the hash1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHash1() {
        return hash1;
    }

    /**
     * Sets the value of the hash1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHash1(String value) {
        this.hash1 = value;
    }

    /**
     * Gets the value of the hash2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHash2() {
        return hash2;
    }

    /**
     * Sets the value of the hash2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHash2(String value) {
        this.hash2 = value;
    }

    /**
     * Gets the value of the hash3 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHash3() {
        return hash3;
    }

    /**
     * Sets the value of the hash3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHash3(String value) {
        this.hash3 = value;
    }

    /**
     * Gets the value of the hash4 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHash4() {
        return hash4;
    }

    /**
     * Sets the value of the hash4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHash4(String value) {
        this.hash4 = value;
    }

    /**
     * Gets the value of the hash5 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHash5() {
        return hash5;
    }

    /**
     * Sets the value of the hash5 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHash5(String value) {
        this.hash5 = value;
    }

    /**
     * Gets the value of the hash6 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHash6() {
        return hash6;
    }

    /**
     * Sets the value of the hash6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHash6(String value) {
        this.hash6 = value;
    }

}
