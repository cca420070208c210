package com.raltezo.hosted.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder must name every bound field exactly. JAXB rejects the class when the context is
 * created if a name is missing or misspelled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BackupFile", propOrder = { 
		"world",
		"date", 
		"model", 
		"filename", 
		"files", 
		"filesize"
})
public class BackupFile 
{
	// With no explicit name, the element takes the field name, lowercase, unlike the capitalised
	// names in the sibling types.
	@XmlElement(required = true)
	protected String world;
	// A primitive double means a missing date unmarshals as 0.0, which looks the same as a real
	// zero.
	protected double date;
	@XmlElement(required = true)
	protected String model;
	@XmlElement(required = true)
	protected String filename;
	// A nested StringArray rather than a list, so the getter can return null.
	@XmlElement(required = true)
	protected StringArray files;
	// A primitive long, so an absent size reads as 0.
	protected long filesize;

	/**
	 * Gets the value of the world property
	 */
	public String getWorld()
	{
		return world;
	}

	/**
	 * Sets the value of the world property
	 */
	public void setWorld(String value)
	{
		this.world = value;
	}

	/**
	 * Gets the value of the date property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link double }
	 *     
	 */
	public double getDate() {
		return date;
	}

	/**
	 * Sets the value of the date property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link double }
	 *     
	 */
	public void setDate(double value) {
		this.date = value;
	}

	/**
	 * Gets the value of the model property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getModel() {
		return model;
	}

	/**
	 * Sets the value of the model property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setModel(String value) {
		this.model = value;
	}

	/**
	 * Gets the value of the filename property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Sets the value of the filename property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setFilename(String value) {
		this.filename = value;
	}

	
	public StringArray getFiles() {
		return files;
	}

	
	public void setFiles(StringArray value) {
		this.files = value;
	}

	/**
	 * @return the filesize
	 */
	public long getFilesize() 
	{
		return filesize;
	}

	/**
	 * @param filesize the filesize to set
	 */
	public void setFilesize(long filesize) 
	{
		this.filesize = filesize;
	}
}
