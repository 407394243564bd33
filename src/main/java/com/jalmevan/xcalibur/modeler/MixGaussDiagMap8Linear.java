/*
 * Wraps a native diagonal mixture map with linear quantization, built either from an object stream
 * or by converting a MixtureMap with topAll and quantile settings for means and inverse variances
 * (both default 0.02). The quantization ranges it used can be read back as float arrays.
 * loadObject reads a map from a file and closes the stream in finally. Both Descriptor build
 * paths, loading by href and converting a MixtureMap, first attach any GaussSelector. Then they
 * run a shared step that checks the accumulation attributes and applies them along with the
 * back-off score, and only after that do they register the map.
 */
package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class MixGaussDiagMap8Linear extends MixGaussMap{

  protected MixGaussDiagMap8Linear( long address ) {
    super( address );
  }

  public MixGaussDiagMap8Linear( ObjectInputStream theObjectInputStream ) {
    super( MixGaussDiagMap8Linear_( theObjectInputStream ));
  }

 /**
  * Construct MixGaussDiagMap8Linear object .
  * 
   */
  public MixGaussDiagMap8Linear( MixtureMap theMixtureMap ) {
    // The defaults are topAll true and a quantile of 0.02 for both the mean and the inverse
    // variance.
    this( theMixtureMap , true, 0.02f, 0.02f);
  }

  public MixGaussDiagMap8Linear( MixtureMap theMixtureMap , boolean theTopAll,
				 float theMeanQuantil, float theIvarQuantil) {
    super( MixGaussDiagMap8Linear_( theMixtureMap , theTopAll, theMeanQuantil, theIvarQuantil ));
  }

  public static native long MixGaussDiagMap8Linear_( ObjectInputStream 
						     theObjectInputStream );

  public static native long MixGaussDiagMap8Linear_( MixtureMap theMixtureMap ,
                       boolean theTopAll, float theMeanQuantil, float theIvarQuantil );

  /**
   * Both ranges are float arrays filled in by native code.
   */
  public native float [] getIsigmaQuantizationRange();

  public native float [] getMeanQuantizationRange();

  public static MixGaussMap loadObject( final String gaussMixturesFileName ) {
    ObjectInputStream aObjectInputStream =
      new ObjectInputStream( new FileInputStream( gaussMixturesFileName ));
    MixGaussMap result;
    try {
      result = new MixGaussDiagMap8Linear( aObjectInputStream );
    } finally {
      // The stream is closed in finally, so a failed read still releases the file.
      aObjectInputStream.close();
    }
    return result;
  }

  public static class Descriptor
    extends com.jalmevan.xcalibur.modeler.MixGaussMap.Descriptor {

    public Descriptor( final String tag , final Attributes attrs ,
                       final Node parent , final Document doc ) {
      super( tag , attrs , parent , doc );
    }

    /**
     * Both checks run before any setter, so a rejected attribute set leaves the map unchanged.
     * With shallAccuVars=true (the default), accuQuantBitN must be exactly 32. With
     * shallAccuVars=false, any value from 0 to 32 passes. For example, true with 16 fails the
     * first check, false with 16 passes, and false with 40 fails the range check.
     */
    private void commonBuildObjectCode(MixGaussMap theMixGaussMap) throws Exception {
        boolean aShallAccuVars = getBooleanAttribute("shallAccuVars" , true);
        int aAccuQuantBitN = getIntAttribute("accuQuantBitN" , 32);
        if(aShallAccuVars && aAccuQuantBitN != 32)
        	throw new Exception("accuQuantBitN must be 32 if shallAccuVars=true " +
        		"[current implementation restriction]");
        if(aAccuQuantBitN < 0 || aAccuQuantBitN > 32)
        	throw new Exception("accuQuantBitN must be in [0,32]");
        // Only after validation are the flag, the bit count and backOffScore (default 100.0)
        // applied to the map.
        theMixGaussMap.setShallAccuVars(aShallAccuVars);
        theMixGaussMap.setAccuQuantBitN(aAccuQuantBitN);
        theMixGaussMap.setBackOffScore(getFloatAttribute("backOffScore", 100.0f));
    }

    public Object buildObject( GaussSelector theGaussSelector ,
                               boolean shallSetObject ) throws Throwable {
      MixGaussMap aMixGaussMap;
      String href = getAttribute( "href" , true );
      if (href != null) {
        Log.getInfo().write( "<MixGaussDiagMap8Linear href=\"" + href + "\"/>\n" );
        aMixGaussMap = MixGaussDiagMap8Linear.loadObject( href2fileName( href ));
      } else
        aMixGaussMap = null;
      // The selector is attached before validation, and setObject runs only after
      // commonBuildObjectCode returns, so a map with invalid attributes is never registered.
      if (theGaussSelector != null)
          aMixGaussMap.attachGaussSelector( theGaussSelector );
      commonBuildObjectCode(aMixGaussMap);
      if (shallSetObject)
        setObject( aMixGaussMap );
      buildNodes( aMixGaussMap , shallSetObject );
      return aMixGaussMap;
    }

    /**
     * The quantile attributes default to 0.02 and topAll to true, the same as the one-argument
     * constructor. The selector and the shared attribute step are applied exactly as in the href
     * path.
     */
    public Object buildObject(MixtureMap theMixtureMap,  GaussSelector theGaussSelector,
                              boolean shallSetObject) throws Exception {
      boolean aTopAll = getBooleanAttribute("topAll" , true);
      float aMeanQuantil = getFloatAttribute("meanQuantil" , 0.02f);
      float aIvarQuantil = getFloatAttribute("ivarQuantil" , 0.02f);
      MixGaussMap aMixGaussMap = new MixGaussDiagMap8Linear(theMixtureMap, aTopAll,
      		aMeanQuantil, aIvarQuantil);
      if (theGaussSelector != null) {
        aMixGaussMap.attachGaussSelector(theGaussSelector);
      }
      commonBuildObjectCode(aMixGaussMap);
      if (shallSetObject)
        setObject(aMixGaussMap);
      return aMixGaussMap;
    }

    public Object buildObject(boolean shallSetObject)
      throws Throwable {
      // Delegates to the href path with no selector. The cast names the GaussSelector overload
      // explicitly.
      return buildObject( ( GaussSelector )null , shallSetObject );
    }

    public final Class getType() {
      return MixGaussDiagMap8Linear.class;
    }

  } // class Descriptor

} // class MixGaussDiagMap8Linear
