package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This entity class contains information about a SOAP element. It can also
 * contain children, if there are any.
 *
 */
public class SoapMessageElement {

	/**
	 * No constructor applies this namespace by default; namespace stays null unless it is passed
	 * in.
	 */
	public static final String NAMESPACE_FFT = "http://www.company.example/services/v1/flex";

	/**
	 * In SoapMessageCreator this flag decides whether an element becomes a nested object or a
	 * name/value pair, independently of whether children exist.
	 */
	private Boolean hasChildren = false;
	private String name = null;
	private Object value = null;
	/**
	 * Null until the first child is added; SoapMessageCreator checks for null before iterating.
	 */
	private List<SoapMessageElement> children = null;
	private String namespace = null;

	/**
	 * Create a SOAP element that has children. If there are no children that need
	 * to be added, use the alternative SoapElement-configuration method.
	 *
	 * @param hasChildren
	 * 			- Whether or not
	 * this element
	 * has
	 * children.
	 *
	 * @param name
	 * 			- Name of
	 * the element.
	 *
	 * @param namespace
	 * 			- Namespace
	 * to which this
	 * element
	 * belongs to.
	 */
	public SoapMessageElement (Boolean hasChildren, String name,
			String namespace) {
		this.hasChildren = hasChildren;
		this.name = name;
		this.namespace = namespace;
	}

	/**
	 * Add a new SoapElement to this object below and as a child.
	 *
	 * @param child
	 * 			- Add SoapElement
	 * as a child of
	 * this object.
	 */
	public void addChildElement(SoapMessageElement child)
	{
		// The list is created on the first add; a list given to the constructor is added to in
		// place.
		if (getChildren() == null) {
			children = new ArrayList<SoapMessageElement>();
		}

		getChildren().add(child);
	}

	/**
	 * Add a new string-based soap element, only if the value is not null or empty.
	 *
	 * @param elementName
	 * 			- Name to use for the new element.
	 *
	 * @param elementValue
	 * 			- Value to use for the new elements string value.
	 */
	public void addStringChildElementIfNotEmpty(String elementName, String elementValue) {
		// TextUtils.isEmpty treats both null and "" as empty; whitespace-only values are still
		// added.
		if (!TextUtils.isEmpty(elementValue)) {
			addChildElement(new SoapMessageElement(elementName, elementValue));
		}
	}

	/**
	 * Create a leaf SOAP element that holds a value and has no children.
	 *
	 * @param name
	 * 			- Name of
	 * the element.
	 *
	 * @param value
	 * 			- Value that is
	 * stored for
	 * this element.
	 */
	public SoapMessageElement(String name, Object value) {
		// A leaf element has hasChildren false and a null namespace.
		this.name = name;
		this.value = value;
	}

	/**
	 * Create a SOAP element that has children. If there are no children that need
	 * to be added, use the alternative SoapElement-configuration method.
	 *
	 * @param hasChildren
	 * 			- Whether or not
	 * this element
	 * has
	 * children.
	 *
	 * @param name
	 * 			- Name of
	 * the element.
	 *
	 * @param namespace
	 * 			- Namespace
	 * to which this
	 * element
	 * belongs to.
	 *
	 * @param children
	 * 			- All
	 * children in
	 * the SOAP
	 * element.
	 */
	public SoapMessageElement (Boolean hasChildren, String name,
			String namespace, List<SoapMessageElement> children) {
		this.hasChildren = hasChildren;
		this.name = name;
		this.namespace = namespace;
		this.children = children;
	}

	/**
	 * The namespace stays null; the ADT helper builds its parent elements this way.
	 */
	public SoapMessageElement (Boolean hasChildren, String name) {
		this.hasChildren = hasChildren;
		this.name = name;
	}

	public List<SoapMessageElement> getChildren() {
		return children;
	}

	public Boolean getHasChildren() {
		return hasChildren;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public Object getValue() {
		return value;
	}
}
