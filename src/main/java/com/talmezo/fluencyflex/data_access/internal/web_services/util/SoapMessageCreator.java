package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * This class is responsible for translating SoapMessageElement into a
 * SoapSerializationEnvelope which can then be used to invoke the WebService.
 *
 */
public class SoapMessageCreator {

	/**
	 * This method recursively adds children to a soap object.
	 *
	 * @param parentObject The SoapObject that will be populated with a parsed
	 *                     hierarchy of soap elements.
	 *
	 * @param element	   The SoapMessageElement to have
	 * 						 its
	 * children
	 * mapped to a
	 * SoapObject.
	 */
	private static void addChildren(SoapObject parentObject, SoapMessageElement element) {
		// Leaf elements and elements without a child list add nothing.
		if (element.getChildren() == null) {
			return;
		}
		for (SoapMessageElement e : element.getChildren()) {
			// Nested objects take the child's own namespace; leaf children add only a name and
			// value, and recursion follows the nesting depth.
			if (e.getHasChildren()) {
				SoapObject so = new SoapObject(e.getNamespace(), e.getName());
				parentObject.addProperty(e.getName(), so);
				addChildren(so, e);
			} else {
				parentObject.addProperty(e.getName(), e.getValue());
			}
		}
	}

	/**
	 * Extract information from a soap message element, and translate this
	 * to a SoapSerializationEnvelope.
	 *
	 * @param element
	 * 			- SoapMessageElement to be translated.
	 *
	 * @return A SoapSerializationEnvelope that will be used to invoke
	 * the WebService.
	 */
	public static SoapSerializationEnvelope createSoapMessage(SoapMessageElement element) {
		SoapObject soapObject = new SoapObject(element.getNamespace(), element.getName());
		
		// A root not flagged as having children, or with no child list, produces an empty request
		// object.
		if (element.getHasChildren() && element.getChildren() != null) {
			addChildren(soapObject, element);
		}

		// SOAP 1.1 envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.dotNet = false;
		envelope.implicitTypes = true;

		envelope.setAddAdornments(false);
		envelope.setOutputSoapObject(soapObject);

		return envelope;
	}
}
