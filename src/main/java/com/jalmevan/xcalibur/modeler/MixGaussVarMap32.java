package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * MIXGAUSSVARMAP32
 *
 * The software class for Gaussian Mixtures with float coefficients
 * and variable number of most likely Gaussians per frame
 *
 */

public class MixGaussVarMap32 extends MixGaussMap
{
  /**
   * Constructor for the class MixGaussVarMap32
   *
   * @param ptr - the pointer to Object which this object will wrap
   */
  protected MixGaussVarMap32(long ptr)
  {
    // Wraps a native object that already exists, given its pointer.
    super(ptr);
  }

  /**
   * Constructor for the class MixGaussVarMap32
   *
   * @param stream the input stream with deserialized object
   */
  public MixGaussVarMap32(ObjectInputStream stream)
  {
    // The static native helper builds the object from the stream before the superclass constructor
    // runs. Java evaluates the super() argument first, so construction cannot happen inside this
    // body.
    super(MixGaussVarMap32_(stream));
  }

  public static native long MixGaussVarMap32_(ObjectInputStream stream);

  /**
   * Constructor for the class MixGaussVarMap32
   *
   * @param gresCoeffAM - first pass map of 1-component GMs
   * @param amVar       - map of GMs to select gaussians to compute
   * @param beam        - logarithmical beam coefficient
   */
  public MixGaussVarMap32(MixGaussFullMap32 gresCoeffAM, MixGaussMap amVar, float beam)
  {
    super(MixGaussVarMap32_(gresCoeffAM, amVar, beam));
  }

  public static native long MixGaussVarMap32_(MixGaussFullMap32 gresCoeffAM, MixGaussMap amVar, float beam);

  /**
   * Constructor for the class MixGaussVarMap32
   *
   * @param am          - model map
   * @param beam        - logarithmical beam coefficient
   * @param meanQuantil - mean part of quantile within range [0.0f, 1.0f]
   * @param ivarQuantil - ivar part of quantile within rang [0.0f, 1.0f]
   */
  public MixGaussVarMap32(MixtureMap am, float beam, float meanQuantil, float ivarQuantil)
  {
    // Always adds the best Gaussian. Use the five-argument form to turn this off.
    this(am, beam, meanQuantil, ivarQuantil, true);
  }

  /**
   * Constructor for the class MixGaussVarMap32
   *
   * @param am               - model map
   * @param beam             - logarithmical beam coefficient
   * @param meanQuantil      - mean part of quantile within range [0.0f, 1.0f]
   * @param ivarQuantil      - ivar part of quantile within range [0.0f, 1.0f]
   * @param firstBestGaussian - whether to add the best Gaussian
   */
  public MixGaussVarMap32(MixtureMap am, float beam, float meanQuantil, float ivarQuantil, boolean firstBestGaussian)
  {
    super(MixGaussVarMap32_(am, beam, meanQuantil, ivarQuantil, firstBestGaussian));
  }

  public static native long MixGaussVarMap32_(MixtureMap am, float beam, float meanQuantil, float ivarQuantil, boolean firstBestGaussian);

  /**
   * The declared return type is the base MixGaussMap. Callers that need setBeam or other subclass
   * methods cast it, as Descriptor.buildObject does.
   */
  public static MixGaussMap loadObject(String fileName)
  {
    ObjectInputStream stream = new ObjectInputStream(new FileInputStream(fileName));
    try
    {
      return new MixGaussVarMap32(stream);
    }
    finally
    {
      stream.close();
    }
  }

  /**
   * Returns the best scores beam used in pre-selection
   */
  public native float getBeam();

  /**
   * Returns the first pass acoustic model for pre-selection
   */
  public native MixGaussMap getFirstPassAM();

  /**
   * Sets the new best scores beam used in pre-selection
   *
   * @param beam logarithm of the beam
   */
  public native void setBeam(float beam);

  /**
   * Sets the first pass acoustic model
   *
   * @param firstPassAM new fast acoustic model
   */
  public native void setFirstPassAM(MixGaussMap firstPassAM);

  /**
   * Descriptor (XML Tag Parser) for this class
   */

  public static class Descriptor extends MixGaussMap.Descriptor
  {
    public Descriptor(String name, Attributes attr, Node parent, Document document)
    {
      super(name, attr, parent, document);
    }

    /**
     * Builds the MixGaussVarMap32
     *
     * @param gaussSelector is not used
     * @param store         the flag whether object should be stored in Descriptor table after parsing is complete
     */
    public Object buildObject(GaussSelector gaussSelector, boolean store) throws Throwable
    {
      // When href is absent, nothing is loaded or registered and null is returned.
      String href = getAttribute("href", true);
      float beam = getFloatAttribute("beam", 10f);
      float backOffScore = getFloatAttribute("backOffScore", 100f);
      MixGaussVarMap32 object = null;

      if (href != null)
      {
        Log.getInfo().write("<MixGaussVarMap32 href=\"" + href + "\" beam=\"" + beam + "\" backOffScore=\"" + backOffScore + "\"/>\n");
        object = (MixGaussVarMap32)MixGaussVarMap32.loadObject(href2fileName(href));
        // These are set after loading, so values from the tag replace whatever the file held. The
        // defaults are a beam of 10 and a back-off score of 100.
        object.setBackOffScore(backOffScore);
        object.setBeam(beam);
        if (store) this.setObject(object);
        buildNodes(object, store);
      }
      return object;
    }

    /**
     * Builds the MixGaussVarMap32
     *
     * @param builderAM - basic model for building MixGaussVarMap32
     * @param store     the flag whether object should be stored in Descriptor table after parsing is complete
     */
    public Object buildObject(MixtureMap builderAM, boolean store)
    {
      // The defaults are a beam of 10 and 0.02 for both quantiles. The four-argument constructor
      // always adds the best Gaussian.
      float beam = getFloatAttribute("beam", 10f);
      float meanQuantil = getFloatAttribute("meanQuantil", 0.02f);
      float ivarQuantil = getFloatAttribute("ivarQuantil", 0.02f);
      MixGaussMap object = new MixGaussVarMap32(builderAM, beam, meanQuantil, ivarQuantil);
      object.setBackOffScore(getFloatAttribute("backOffScore", 100f));

      return object;
    }

    /**
     * Builds the MixGaussVarMap32
     *
     * @param store the flag whether object should be stored in Descriptor table after parsing is complete
     */
    public Object buildObject(boolean store) throws Throwable
    {
      // The cast picks the GaussSelector overload. A bare null would match both
      // buildObject(GaussSelector, boolean) and buildObject(MixtureMap, boolean), and the call
      // would not compile.
      return buildObject((GaussSelector)null, store);
    }

    /**
     * Gives the type of object
     */
    public final Class getType()
    {
      return MixGaussVarMap32.class;
    }
  }
}
