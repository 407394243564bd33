package com.jalmevan.xcalibur.inducer;

/**
* <p>
* Dictionary: word -> inst seq.<br>
* Maps words to pronunciations or graphemic forms.
* A cost of 0 is assumed for every entry.
* </p>
*/

public class DictZeroCost extends Dict
{
  /**
  * Construct DictZeroCost from a native allocation (by a derived class).
  */
  protected DictZeroCost(long cptr)
  {
    super(cptr);
  }


  public DictZeroCost(Dict dict)
  {
    // Wraps an existing dict; every entry is treated as having cost 0.
    super(DictZeroCost_(dict));
  }


  private static native long DictZeroCost_(Dict dict);


  //! Xml support for DictZeroCost.
  public static class Descriptor extends Dict.Descriptor
  {
    public Descriptor(String tag,
                      com.jalmevan.xcalibur.xml.Attributes attr,
                      com.jalmevan.xcalibur.xml.Node source,
                      com.jalmevan.xcalibur.xml.Document doc)
    {
      super(tag, attr, source, doc);
    }

    //! Get the type.
    public final Class getType()
    { return DictZeroCost.class; }

    //! Factory method
    public Object buildObject(Dict dict, boolean root)
    {
      // Only the passed dict is wrapped; no href is read and child nodes are not built here.
      Object o = new DictZeroCost(dict);
      if (root)
        setObject(o);

      return o;
    }
  }

}
