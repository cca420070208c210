package com.raltezo.hosted.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Struct used to store SOAP authentication credentials.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthenticationInfo", propOrder = {
    "accountName", 
    "privacyKey"
})
public class AuthenticationInfo {

    // Field access binds these fields directly, so the element names AccountName and PrivacyKey
    // and the propOrder decide the wire format, not the Java names.
    @XmlElement(name = "AccountName", required = true)
    protected String accountName;
    // required marks the element mandatory in the schema, but this class does no checking, so
    // either value may still be null.
    @XmlElement(name = "PrivacyKey", required = true)
    protected String privacyKey;

    /**
     * Gets the value of the accountName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Sets the value of the accountName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccountName(String value) {
        this.accountName = value;
    }

    /**
     * Gets the value of the privacyKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrivacyKey() {
        return privacyKey;
    }

    /**
     * Sets the value of the privacyKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrivacyKey(String value) {
        this.privacyKey = value;
    }

}
