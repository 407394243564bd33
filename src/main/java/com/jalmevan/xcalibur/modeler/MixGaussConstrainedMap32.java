/*
 * Wraps a native Gaussian-mixture map that is created either by reading it from an object stream
 * or by converting a MixtureMap with a topAll flag and a basis vector count. loadObject opens a
 * file, constructs the map from it and closes the stream in finally. The Descriptor builds
 * instances from XML in two ways. The GaussSelector path loads the map from the file named by the
 * href attribute, sets the back-off score, attaches the selector if one is given, registers the
 * object if asked and builds child nodes. The MixtureMap path instead converts in memory, using
 * the topAll and basisN attributes.
 */
package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class MixGaussConstrainedMap32 extends MixGaussMap{

  protected MixGaussConstrainedMap32( long address ) {
    super( address );
  }

  public MixGaussConstrainedMap32( ObjectInputStream theObjectInputStream ) {
    // The native factory returns the address of a map deserialized from the stream, and the
    // protected address constructor of MixGaussMap takes it over.
    super( MixGaussConstrainedMap32_( theObjectInputStream ));
  }

 /**
  * Construct MixGaussConstrainedMap32 object from MixtureMap object .
  * 
  * @param theBasisN - Basis vector number
  */
  public MixGaussConstrainedMap32( MixtureMap theMixtureMap , boolean theTopAll ,
                                   int theBasisN ) {
    super( MixGaussConstrainedMap32_( theMixtureMap , theTopAll , theBasisN ));
  }

  public static native long MixGaussConstrainedMap32_( ObjectInputStream 
						       theObjectInputStream );

  public static native long MixGaussConstrainedMap32_( MixtureMap theMixtureMap ,
			boolean theTopAll , int theBasisN );


  /**
   * The stream is closed in finally before result is returned, so a constructor that throws still
   * releases the file, and the exception propagates.
   */
  public static MixGaussMap loadObject( final String gaussMixturesFileName ) {
    ObjectInputStream aObjectInputStream =
      new ObjectInputStream( new FileInputStream( gaussMixturesFileName ));
    MixGaussMap result;
    try {
      result = new MixGaussConstrainedMap32( aObjectInputStream );
    } finally {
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

    public Object buildObject( GaussSelector theGaussSelector ,
                               boolean shallSetObject )
      throws Throwable {
      MixGaussMap aMixGaussMap;
      String href = getAttribute( "href" , true );
      if (href != null) {
        // Before loading, the href is echoed to the info log as a one-line tag.
        Log.getInfo().write( "<MixGaussConstrainedMap32 href=\"" + href + "\"/>\n" );
        aMixGaussMap = MixGaussConstrainedMap32.loadObject( href2fileName( href ));
      } else
        aMixGaussMap= null;
      // The back-off score comes from the backOffScore attribute and defaults to 100.0 when that
      // attribute is absent.
      aMixGaussMap.setBackOffScore( getFloatAttribute("backOffScore" , 100.0f ));
      if (theGaussSelector != null)
        aMixGaussMap.attachGaussSelector( theGaussSelector );
      // setObject runs only when shallSetObject is true, and buildNodes receives the same flag.
      if (shallSetObject)
	setObject( aMixGaussMap );
      buildNodes( aMixGaussMap , shallSetObject );
      return aMixGaussMap;
    }

    public Object buildObject(MixtureMap theMixtureMap,  boolean shallSetObject ) {
    	// topAll defaults to false here, while the diagonal 8-bit maps default it to true. basisN
    	// defaults to 256 when the attribute is absent.
    	boolean aTopAll = getBooleanAttribute("topAll" , false);
      int aBasisN = getIntAttribute("basisN" , 256);
      MixGaussMap aMixGaussMap = new MixGaussConstrainedMap32(theMixtureMap, aTopAll, aBasisN);
      aMixGaussMap.setBackOffScore( getFloatAttribute("backOffScore", 100.0f) );
      return aMixGaussMap;
    }

    public Object buildObject(boolean shallSetObject)
      throws Throwable {
      // The cast picks the GaussSelector overload; a bare null would be ambiguous with the
      // MixtureMap overload of the same arity.
      return buildObject( ( GaussSelector )null , shallSetObject );
    }

    public final Class getType() {
      return MixGaussConstrainedMap32.class;
    }

  } // class Descriptor

} // class MixGaussConstrainedMap32
