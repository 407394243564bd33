/*
 * Describes one element of an XML-built object tree and turns it into a runtime object by
 * reflection. A subclass supplies buildObject overloads; getObject first builds the object of each
 * argument Descriptor, then invoke and findMethod pick the overload whose parameter list fits
 * those objects plus a trailing boolean flag, filling unmatched parameters with null. Typed
 * attribute getters parse values from the element's attributes and record which names were read,
 * so getObject can report attributes nobody used. Ancestors are found by type through parent
 * links, and idref attributes are resolved through the owning Document.
 */
package com.jalmevan.xcalibur.xml;

import com.jalmevan.xcalibur.base.NamedResource;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
    Location dependent Descriptor.
    A Descriptor can be built into an object 
    (actually therefore an object of a completely different type).
    It is location dependent, because siblings of a Descriptor or property may
    influence the buildObject().
*/

public class Descriptor
    implements Node,
               Serializable
{
    protected String     id_           = null;  
    protected String     name_         = null;  
    protected Attributes attribs_      = null;  
    /**
     * Names of attributes not yet read through getAttribute since the last build started;
     * getObject refills it and prints whatever is left after buildObject returns.
     */
    private HashSet      unusedAttribNames_ = new HashSet();
    /**
     * Argument descriptors whose built objects become the leading parameters of buildObject; null
     * means buildObject receives only the trailing boolean.
     */
    protected Args       args_         = null;  
    /**
     * Child nodes (Text, Property or Descriptor) in document order, walked by buildNodes.
     */
    protected Vector     nodes_        = null;  
    protected Node       parent_       = null;  
    protected Document   doc_          = null;

    /**
     * Type named by the "class" attribute; when null, getType falls back to the class of the
     * stored object.
     */
    protected Class      clazz_        = null;

    /**
     * Marked transient, so a serialized Descriptor keeps its description but not its built object.
     */
    protected transient Object 
                         object_       = null;

    /**
     * The attribs argument is dereferenced at once, so it must not be null.
     */
    public Descriptor(String name, 
                      Attributes attribs,
                      Node parent, Document doc) 
    {
        name_           = name;
        parent_         = parent;
        attribs_        = attribs;
        doc_            = doc;
        // If the named class cannot be loaded, the Throwable is swallowed and clazz_ stays null,
        // leaving getType to depend on object_.
        String hrefClassName 
                        = attribs_.get("class");
        if(hrefClassName!=null)
        try
        {
            clazz_      = Class.forName(hrefClassName);
        }
        catch(Throwable s) {}
        nodes_          = new Vector();
    }

    /**
     * Array parameters get a fresh array of the declared component type, copied element by element
     * from the argument array, so reflection sees the exact parameter type; any other argument
     * passes through unchanged.
     */
    private static Object coerceTo_(Class expectedParamType, Class actArgType, Object actArg)
    {
        if(expectedParamType.isArray())
        {
          Object[] argarray   = (Object[])actArg;
          Object[] paramarray = (Object[])java.lang.reflect.Array.newInstance(expectedParamType.getComponentType(), argarray.length);
          for(int k=0; k!=paramarray.length;k++)
              java.lang.reflect.Array.set(paramarray, k, argarray[k]);
          return paramarray;
        }
        return actArg; // just a single value
    }

    /**
     * Chooses the overload of methodName whose parameters can take argTypes in order, possibly
     * with extra parameters in between. Each candidate is scanned greedily: an argument is
     * consumed only when the current parameter accepts it, and a parameter that accepts nothing is
     * skipped. A match must use up both lists together, so the trailing boolean has to land on the
     * last parameter. Among matches, the smallest number of skipped parameters wins. No such name,
     * no match, or a tie on that count all print a diagnostic and throw NoSuchMethodException.
     */
    private final MethodParamTuple findMethod(Class clazz, String methodName, Class[] argTypes, Object[] args)
       throws NoSuchMethodException
    {
        Method[] methods      = clazz.getMethods();
        int      nm           = methods.length;
        // Example: two argument descriptors give npar 3, the third entry being boolean.class for
        // the builtFromManagedDescriptor flag.
        int      npar         = argTypes.length; // one more than parameters (boolean builtFromManagedDescriptor)!
        Vector   matches      = new Vector(); // of Method 
        int      minoverflow  = Integer.MAX_VALUE;
        boolean  nameFound    = false;
        for (int i=0; i<nm; i++)
        {
          if(methods[i].getName().equals(methodName))
          {
            Class[] parameters 
                       = methods[i].getParameterTypes();
            int npar_  = parameters.length;
            // Overloads with fewer parameters than arguments can never take them all, so they are
            // not scanned, though the name still counts as found.
            if(npar_>=npar)
            {
              // try to coerce
              int k=0;
              int j=0;
              for (; k<npar_ && j<npar; k++)
              {
                if(isAssignableFrom_(parameters[k], argTypes[j], args[j]))
                   j++;
              }
              // Trace for arguments (String, boolean) against buildObject(String, Integer,
              // boolean): String takes k=0, Integer rejects boolean.class and is skipped, boolean
              // takes k=2; k and j both end at their limits, so it matches with overflow 1.
              if(k==npar_ && j==npar) 
              {
                int overflow = npar_ -npar;
                // maintain a list of all matches (those with more overflowing params are dropped)
                if(  overflow <= minoverflow )
                {
                    if(overflow < minoverflow)
                    {
                       matches.clear();
                       minoverflow = overflow;
                    }
                    matches.add(methods[i]); // multiple matches
                }
              }
            }
            // Set for every overload with this name, even ones with too few parameters, so the "no
            // method" message is printed only when the name is truly absent.
            nameFound = true;
          }
        }
        if(!nameFound)
        {
            System.err.println("\nerror: "+clazz.getName()+" has no method called "+methodName+".");
            throw new NoSuchMethodException();
        }
        if(matches.isEmpty())
        {
            System.err.println("\nerror: cannot coerce given parameter tuple(\n"+typeTuple2string(argTypes)+")\n"+
                               "for a call to one of method "+clazz.getName()+"."+methodName+"'s overloads, which are:");
            for (int i=0; i<nm; i++)
            {
               if(methods[i].getName().equals(methodName))
                 System.err.println(" "+methodName+"(\n"+typeTuple2string((Class[])methods[i].getParameterTypes())+")");
            }
            throw new NoSuchMethodException();
        }
        else if(matches.size()>1)
        {
          // error: ambiguous coercion between two or more methods
          System.err.println("\nerror: ambiguous type coercion for calling "+clazz.getName()+"."+methodName);
          System.err.println("(\n"+typeTuple2string(argTypes)+")\n");
          System.err.println("These are the matches:");
          for(int i=0; i<matches.size(); i++)
              System.err.println("  "+methodName+"(\n"+typeTuple2string(((Method)matches.elementAt(i)).getParameterTypes())+")\n");
          throw new NoSuchMethodException();
        }
        Method matchingMethod = ((Method)matches.elementAt(0));
        Class[] parameterTypes= matchingMethod.getParameterTypes();
        // With skipped parameters, a wider array is built by replaying the greedy scan: each
        // parameter takes the next argument if it accepts it, otherwise null. For the trace above
        // this gives {theString, null, Boolean}.
        if(minoverflow > 0)
           {
             // create a new parameter array..
             Object[] coercedParams = new Object[parameterTypes.length];
             for (int j=0,i=0; i<coercedParams.length; i++)
                  if(j<argTypes.length && isAssignableFrom_(parameterTypes[i],argTypes[j],args[j]))
                  {
                     coercedParams[i] = coerceTo_(parameterTypes[i], argTypes[j], args[j]); 
                     j++;
                  }
                  else
                     coercedParams[i] = null;
             return new MethodParamTuple(matchingMethod, coercedParams);
           }
        else
           {
             // With no skipped parameters the lengths agree one to one, so args is reused and its
             // array arguments are coerced in place.
             for(int i=0; i!=args.length; i++)
                 args[i] = coerceTo_(parameterTypes[i], argTypes[i], args[i]);
             return new MethodParamTuple(matchingMethod, args);
           }
    }

    /**
     * Rewrites only one level of array for messages, e.g. String[] prints as java.lang.String[]; a
     * non-array prints its plain class name.
     */
    private static String getDemangledClassName(Class clazz)
    {
      if(!clazz.isArray()) return clazz.getName();
      return clazz.getComponentType().getName()+"[]";
    }

    /**
     * A non-array argument is tested by its class alone. An array argument matches only an array
     * parameter, and then each non-null element's runtime class must fit the component type, so an
     * Object[] holding only Strings can fill a String[] parameter; null elements are always
     * accepted.
     */
    private static boolean isAssignableFrom_(Class lvalue, Class actrvalue, Object rvalue)
    {
        if(!actrvalue.isArray()) 
           return lvalue.isAssignableFrom(actrvalue);
        // the actual argument is an array
        if(lvalue.isArray())
        {
          Class lcomp = lvalue.getComponentType();
          Object[] actval = (Object[])rvalue;
          for(int i=0; i!=actval.length; i++)
          {
              if(actval[i]!=null && !lcomp.isAssignableFrom(actval[i].getClass()))
                 return false;
          }
          return true;
        }
        return false; // actual argument type is an array while formal parameter is not  
    }

    /**
     * Produces one indented type per line with a comma after all but the last, e.g. "
     * java.lang.String ,\n  boolean\n".
     */
    private static String typeTuple2string(Class[] argTypes)
    {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<argTypes.length; i++)
        {
            Class argType = argTypes[i];
            sb.append("  "+getDemangledClassName(argType));
            if(i<argTypes.length-1) sb.append(" ,");
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Same layout as typeTuple2string but from the runtime classes of the values, printing "null"
     * for null entries.
     */
    private static String valueTuple2string(Object[] args)
    {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<args.length; i++)
        {
            sb.append("  "+(args[i]==null ? "null" : getDemangledClassName(args[i].getClass())));
            if(i<args.length-1) sb.append(" ,");
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
        Add a member/parameter to the list of initializing element of this named Object.
    */

    public void     addArgument(Descriptor arg)
    { args_.appendChild(arg); }

    /**
        Add a hierarchical member/parameter to the list of initialization 
        element of this named Object.
    */

    public Node   appendChild(Node arg)
    { nodes_.addElement(arg); return arg; }

    /**
     * Builds the child's object; when built from a managed descriptor the child is then removed
     * from nodes_.
     */
    public Object buildDescriptor(Descriptor d, Object container, boolean builtFromManagedDescriptor)
    	throws Throwable
    {
       Object result = d.getObject(builtFromManagedDescriptor);
       if(builtFromManagedDescriptor)
          removeChild(d);
       return result;
    }

    /**
     * Dispatches on node kind; any node that is neither Text nor Property is cast to Descriptor,
     * so other Node kinds raise ClassCastException here.
     */
    public final Object buildNode(Node node, Object container, boolean builtFromManagedDescriptor)
    	throws Throwable
    {
      if(    node instanceof Text)
        return buildText((Text)node, container,builtFromManagedDescriptor);
      else if(node instanceof Property)
        return buildProperty((Property)node,container,builtFromManagedDescriptor);
      else // otherwise the node is a Descriptor
        return buildDescriptor((Descriptor)node,container,builtFromManagedDescriptor);
    }

    public void buildNodes(Object container, boolean builtFromManagedDescriptor)
    	throws Throwable
    {
       // The child count is read once before the loop, and buildDescriptor may remove children
       // while it runs.
       NodeList nodes=getChildNodes();
       int nnodes=nodes.getLength();
    	 for (int k=0; k!=nnodes; k++)
    	 {
        buildNode(nodes.item(k),container,builtFromManagedDescriptor);
    	 }
    }

    public Object buildProperty(Property property, Object container, boolean builtFromManagedDescriptor)
    	throws Throwable
    {
        return property.getObject(builtFromManagedDescriptor);
    }

    /**
     * Text nodes contribute no object, so buildNodes gets null for them.
     */
    public Object buildText(Text text, Object container, boolean builtFromManagedDescriptor)
    {
       return null;
    }

    public Object   getArgObject(int i)
    { return args_.getArgObject(i); }

    /**
     * Returns null, not an empty array, when no Args were set.
     */
    public Descriptor[] getArgs()
    {
        if(args_==null)
           return null;
        else
           return args_.getArgs();
    }

    public String getAttribute(String s)
    { 
      // Reading an attribute takes it out of the unused set, including reads that find no value.
      unusedAttribNames_.remove(s); // remember which property is accessed
      return attribs_.getProperty(s); 
    }

    public String getAttribute(String s, String def)
    { 
      unusedAttribNames_.remove(s); // remember which property is accessed
      String result = attribs_.getProperty(s);
      if(result==null)
         return def;
      else
         return result; 
    }

    /**
     * Goes through the one-argument form, so the read is tracked as used as well.
     */
    public String getAttribute(String s, boolean throwExceptionOnMissingAttribute)
    { 
      String result = getAttribute(s);
      if(throwExceptionOnMissingAttribute && result==null) 
         throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + s + "' missing.");
      return result;
    }

    public boolean getBooleanAttribute(String name, boolean defValue)
    {
    	  String value = getAttribute(name);
        if(value==null) return defValue;
        // Only the first character counts: "true", "T..." and "1" give true, while "yes" or "0"
        // give false.
        return (value.startsWith("t") || value.startsWith("T") || value.startsWith("1"));
    }

    /**
     * With removeFound, the iterator is asked to drop the nodes of nodeType that it yields.
     */
    public <T extends Node> Iterator<T> getChildNodeIterator(Class<T> nodeType, boolean removeFound) 
    { 
      return new NodeList(nodes_).iterator(nodeType, removeFound);
    }

    public NodeList getChildNodes()
    { 
      return new NodeList(nodes_);
    }

    /**
     * Starts at the parent, not at this node, and climbs until a Descriptor whose type is nodeType
     * or a subtype; ancestors with an unknown type are passed over.
     */
    public Descriptor   getDescriptor(Class descriptorType)
    	throws InstantiationException
    {
       Node parent = getParentNode();
       while(parent!=null)
       {
         if(parent instanceof Descriptor)
         {
       	 Descriptor d = (Descriptor)parent;
       	 if(d.getType() != null && descriptorType.isAssignableFrom(d.getType()))
       	    break;
         }
         parent = parent.getParentNode();
       }
       if(parent==null)
    	  throw new InstantiationException("No Descriptor of type '" + descriptorType.getName() + "' found.");
       else
       	  return (Descriptor)parent;
    }

    public Document  getDocument()
    { return doc_; }

    /**
     * A present but unparsable value throws NumberFormatException rather than falling back to
     * defaultValue.
     */
    public double   getDoubleAttribute(String s, double defaultValue)
    { 
      String value = getAttribute(s); 
      if(value==null) return defaultValue;
      return Double.valueOf(value).doubleValue();
    }

    public float[] getFloatArrayAttribute(String s)
    {
      return getFloatArrayAttribute(s,false);
    }

    public float[] getFloatArrayAttribute(String s, boolean throwExceptionOnMissingAttribute)
    {
      int    ctr;
      String value = getAttribute(s);
      if(value==null && throwExceptionOnMissingAttribute)
         throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + s + "' missing.");
      if(value==null) return null;
      // Spaces, tabs, newlines and commas all separate values, so "1, 2.5 3" gives {1.0, 2.5,
      // 3.0}; an empty value gives an empty array.
      StringTokenizer strtkn = new StringTokenizer(value," \t\n,");
      float[]       result = new float[strtkn.countTokens()];
      ctr = 0;
      while(strtkn.hasMoreTokens())
      {
          result[ctr++] = Float.valueOf(strtkn.nextToken()).floatValue();
      }
      return result;
    }

    /**
     * Unlike the overload with a default, a missing attribute here throws NoSuchElementException.
     */
    public float   getFloatAttribute(String s)
    { 
      String attribVal = getAttribute(s);
      if(attribVal==null)
      	throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + s + "' missing.");
      return Float.valueOf(attribVal).floatValue();
    }

    public float   getFloatAttribute(String s, float defaultValue)
    { 
      String value = getAttribute(s); 
      if(value==null) return defaultValue;
      return Float.valueOf(value).floatValue();
    }

    public int[] getIntArrayAttribute(String s)
    {
      String value = getAttribute(s);
      if(value==null) return null;
      // Semicolons also separate values here, unlike the float and String array forms, so "1;2, 3"
      // gives {1, 2, 3}.
      StringTokenizer strtkn = new StringTokenizer(value," \t\n,;");
      int[] result = new int[strtkn.countTokens()];

      int ctr = 0;
      while(strtkn.hasMoreTokens())
      {
          result[ctr++] = Integer.parseInt(strtkn.nextToken());
      }
      return result;
    }

    public int     getIntAttribute(String s)
    { 
      String attribVal = getAttribute(s);
      if(attribVal==null)
      	throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + s + "' missing.");
      return Integer.valueOf(attribVal).intValue();
    }

    public int     getIntAttribute(String s, int defaultValue)
    { 
      String value = getAttribute(s); 
      if(value==null) return defaultValue;
      return Integer.valueOf(value).intValue();
    }

    public long[] getLongArrayAttribute(String s)
    {
      String value = getAttribute(s);
      if(value==null) return null;
      // Same separators as the int array form, including semicolons.
      StringTokenizer strtkn = new StringTokenizer(value," \t\n,;");
      long[] result = new long[strtkn.countTokens()];
      int ctr = 0;
      while(strtkn.hasMoreTokens())
      {
          result[ctr++] = Long.parseLong(strtkn.nextToken());
      }
      return result;
    }

    public long     getLongAttribute(String s)
    { 
      String attribVal = getAttribute(s);
      if(attribVal==null)
      	throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + s + "' missing.");
      return Long.valueOf(attribVal).longValue();
    }

    public long     getLongAttribute(String s, long defaultValue)
    { 
      String value = getAttribute(s); 
      if(value==null) return defaultValue;
      return Long.valueOf(value).longValue();
    }

    public String  getName()
    { return name_; }

    /**
     * Unlike getDescriptor, the search begins with this node itself, then climbs the parents to
     * the first Descriptor of a compatible type and returns its object; a null object there fails
     * at once instead of climbing on.
     */
    public Object getObject(Class constraint, boolean builtFromManagedDescriptor)
       throws Throwable
    {
       Node parent = this; // start search with this
       while(parent!=null)
       {
         if(parent instanceof Descriptor)
         {
       	   Descriptor d = (Descriptor)parent;
       	   if(d.getType()!=null && constraint.isAssignableFrom(d.getType()))
       	   {
       	      Object obj = d.getObject(builtFromManagedDescriptor);
              if(obj==null)
                 throw new InstantiationException("No value of type '" + constraint.getName() + "' found.");
       	      return obj;
       	   }
         }
         parent = parent.getParentNode();
       }
       throw new InstantiationException("No Descriptor of type '" + constraint.getName() + "' found.");
    }

    /**
     * When no object is stored, a fresh build runs each call: the unused set is reset to every
     * attribute name except class, id and name, buildObject is invoked reflectively on this
     * subclass, an optional resourceName is applied, leftover attributes are printed, and the
     * result is checked against getType. object_ is assigned only through setObject.
     */
    public Object getObject(boolean builtFromManagedDescriptor)
       throws Throwable
    {
      if(hasObject()==false) 
      {
           unusedAttribNames_ = new HashSet();
           Properties props = attribs_;
           if(props!=null)
           {
              Enumeration propEnum = props.propertyNames();
              while(propEnum.hasMoreElements())
                  unusedAttribNames_.add(propEnum.nextElement());
              unusedAttribNames_.remove("class");
              unusedAttribNames_.remove("id");
              unusedAttribNames_.remove("name");
           }
         Object o = invoke("buildObject", builtFromManagedDescriptor);
         // A null result skips resourceName and the unused-attribute report.
         if(o==null) return null;
         // This read also takes resourceName out of the unused set before that set is checked
         // below.
         String resourceName=getAttribute("resourceName");
         if(resourceName!=null)
         {
             // resourceName is only allowed on objects that implement NamedResource; on any other
             // object it is an error, not ignored.
             if(NamedResource.class.isInstance(o))
                 ((NamedResource)o).setResourceName(resourceName);
             else
               throw new Exception("Unexpected attribute resourceName="+resourceName+" (is not of type NamedResource)");
         }
         if(unusedAttribNames_.size() > 0) 
           System.out.println("unused attributes in object name="+name_ + " : " + unusedAttribNames_.toString());
         if(!getType().isInstance(o))
            throw new ClassCastException(getClass().getName() + ":: getObject build "+o.getClass().getName());
         return o;
      }
      return object_;
    }

    public Node   getParentNode()
    { return parent_; }

    public String[] getStringArrayAttribute(String s)
    {
      return getStringArrayAttribute(s, false);
    }

    public String[] getStringArrayAttribute(String s, boolean throwExceptionOnMissingAttribute)
    {
      int ctr;
      String value = getAttribute(s);
      if(value==null && throwExceptionOnMissingAttribute)
         throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + s + "' missing.");
      if(value==null) return null;
      // Semicolons are not separators here, so "a;b" stays a single element.
      StringTokenizer strtkn = new StringTokenizer(value," \t\n,");
      String[] result = new String[strtkn.countTokens()];
      ctr=0;
      while(strtkn.hasMoreTokens())
      {
          result[ctr++] = strtkn.nextToken();
      }
      return result;
    }

    /**
     * A class loaded from the "class" attribute wins; otherwise the stored object's class is used,
     * and null means the type is not known yet.
     */
    public Class  getType()
    { 
        if(clazz_!=null)
           return clazz_;
        if(object_!=null)
           return object_.getClass();
        return null; 
    }

    public boolean hasObject()
    { return object_!=null; }

    public String href2fileName(String href)
    {
        return getDocument().href2fileName(href);
    }

    /**
     * Builds the arguments, then calls the chosen overload with them. Each argument descriptor's
     * object is built first, since its runtime class drives overload choice; a null object falls
     * back to that descriptor's declared type. The flag is always appended as the last argument
     * with type boolean.class.
     */
    protected Object invoke(String methodName, boolean builtFromManagedDescriptor)
    	 throws Throwable
    {
           Class[]  argTypes = new Class[( args_!=null ? args_.getSize() : 0 )+1];
           Object[] args     = new Object[argTypes.length];
           int i     = 0;
           int npar  = args.length;
           while( i < npar-1 )
           {
             Descriptor d = args_.getArg(i);
             // important: set value beforehand!
             args [i] = d.getObject(builtFromManagedDescriptor);
             if(args[i]!=null) argTypes[i] = args[i].getClass();
             else argTypes[i] = d.getType();
             i++;
           }
           argTypes[i] = boolean.class;
           args[i]     = new Boolean(builtFromManagedDescriptor);
           // A plain Descriptor has no buildObject overloads, so building one is refused with an
           // error naming the element.
           if(this.getClass()==Descriptor.class) 
               throw new Exception("class '" + getName() + "' does not have a valid Descriptor.");
           MethodParamTuple match = findMethod(this.getClass(), methodName, argTypes, args);
           try
           {
           	return match.method.invoke(this, match.params);
           }
           catch(InvocationTargetException ite)
           {
             System.err.println("\n\nInvocationTargetException occured on \n"+toString()+"\nwhen calling "+
                                this.getClass().getName()+"."+match.method.getName()+"(\n"+valueTuple2string(match.params)+")\n");
             ite.printStackTrace();
             // The call's diagnostic is printed and the exception thrown inside buildObject is
             // rethrown unwrapped, so callers see the real failure rather than the reflection
             // wrapper.
             throw ite.getCause();
           }
           catch(Exception e)
           {
             System.err.println("\n\nexception occured on \n"+toString()+"\nwhen calling "+
                                this.getClass().getName()+"."+match.method.getName()+"(\n"+valueTuple2string(match.params)+")\n");
             throw e;
           }
    }

    /**
     * Clears depth first: descendant Descriptors lose their stored objects before this one does;
     * Text and Property children are left alone.
     */
    void removeAllObjects()
    {
      NodeList children = getChildNodes();
      int numchildren=children.getLength();
      for(int k=0;k!=numchildren;k++)
          if(children.item(k) instanceof Descriptor)
             ((Descriptor)children.item(k)).removeAllObjects();
      setObject(null);
    }

    public Node   removeChild(Node arg){ nodes_.removeElement(arg); return arg; }

    /**
     * Looks up the Descriptor named by the idref attribute and returns its built object, or null
     * when there is no idref. With a known type the class must fit expectedType; with an unknown
     * type the built object is checked instead, and a null object passes.
     */
    public Object resolveRef(Class expectedType, boolean builtFromManagedDescriptor) 
       throws Throwable
    {
      String href = getAttribute("idref");
      if(href == null) return null;
      // An idref naming nothing in the Document is an error here, not a null result.
      if(!doc_.hasName(href))
        throw new InstantiationException("No node with reference id:" + href + " defined in document");
      Descriptor d = doc_.forName(href);
      Class type  = d.getType();
      Object obj  = d.getObject(builtFromManagedDescriptor);
      if(type==null ? (obj!=null && !expectedType.isInstance(obj)) : !expectedType.isAssignableFrom(type))
        throw new InstantiationException("ClassCastException for reference '" + href + "'.");
      return obj;
    }

    /**
     * Stores the value in its toString form, so o must not be null.
     */
    public void   set(String s, Object o)
    { setAttribute(s, o.toString()); }

    public void   setArgObject(int i, Object obj)
    { args_.setArgObject(i, obj); }

    public void   setArgs(Args args)
    { args_=args; }

    public void   setAttribute(String name, String value)
    { attribs_.put(name, value); }

    /**
     * Null always clears the stored object; a non-null value must be an instance of the known
     * type, and is accepted unchecked while the type is unknown.
     */
    public void   setObject(Object arg)
    { 
      if(arg!=null && getType()!=null && !getType().isInstance(arg))
         throw new ClassCastException(getClass().getName() + ":: setObject Object is of type '" + arg.getClass().getName() + "' expected '" + getType().getName() + "'"); 
      object_ = arg; 
    }

    /**
     * Renders element-like text: "<name" followed by the attributes as a Properties map, then
     * either "/>" or ">" with the arguments and each child on its own line and a closing tag; e.g.
     * no args or children gives "<item{x=1}/>".
     */
    public String toString()
    {
       StringBuffer result = new StringBuffer();
       result.append("<"+name_);
       result.append(""+attribs_); // appends all keys and their values
       if(args_!=null || (nodes_!=null && nodes_.size()>=1))
       {
       	if(args_!=null)
         result.append(">\n"+args_.toString()+"\n");
       	else
       	 result.append(">\n");
        if(nodes_!=null && nodes_.size()>0)
         for(int i=0;i<nodes_.size();i++)
         {
       	   result.append(((Node)nodes_.elementAt(i)).toString());
       	   result.append("\n");
         }
        result.append("</"+name_+">");
       }
       else
        result.append("/>");
       return result.toString();
    }
}

/////////////////////////////////////////////////////////////////////
// this Descriptor gives implementation to all required functions,
// but direct, real-instances of this class should be avoided,
// as they cannot build an object!
/////////////////////////////////////////////////////////////////////
