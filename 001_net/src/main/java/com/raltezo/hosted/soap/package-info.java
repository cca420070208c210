/**
 * Puts every JAXB type in this package into the service's XML namespace.
 */
@XmlSchema(namespace = "http://www.raltezo.com/hosted/soap")
package com.raltezo.hosted.soap;

import javax.xml.bind.annotation.XmlSchema;
