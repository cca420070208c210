package com.raltezo.hosted.soap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BackupFileArray complex type.</p>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BackupFileArray", propOrder = {
    "backupFile"
})
public class BackupFileArray {

    // Each entry is a repeated BackupFile element with no wrapping element. Order follows the
    // document.
    @XmlElement(name = "BackupFile")
    protected List<BackupFile> backupFile;

    /**
     * Gets the value of the backupFile property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the backupFile property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBackupFile().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BackupFile }
     * 
     * 
     */
    public List<BackupFile> getBackupFile() {
        // The list is created on first access, so callers never see null. A missing element and an
        // empty one both give an empty list.
        if (backupFile == null) {
            backupFile = new ArrayList<BackupFile>();
        }
        return this.backupFile;
    }

}
