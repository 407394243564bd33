/*
 * Wraps a native diagonal mixture map built either from an object stream or by converting a
 * MixtureMap with a variance count (default 256) and a topAll flag (default true). Once built, the
 * map exposes native mean and inverse-covariance vectors, and a static iteration count that
 * belongs to no single instance. loadObject reads a map from a file and closes the stream in
 * finally. The Descriptor either loads the map from the file named by href and then configures it,
 * or converts a MixtureMap using the topAll and varianceN attributes and registers the result when
 * asked.
 */
package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class MixGaussDiagMap8 extends MixGaussMap{

  protected MixGaussDiagMap8( long address ) {
    super( address );
  }

  public MixGaussDiagMap8( ObjectInputStream theObjectInputStream ) {
    super( MixGaussDiagMap8_( theObjectInputStream ));
  }

 /**
  * Construct MixGaussDiagMap8 object .
  * 
   */
  public MixGaussDiagMap8( MixtureMap theMixtureMap ) {
    // Both shorter constructors fill in 256 for theVarianceN and true for theTopAll, so new
    // MixGaussDiagMap8(m, 64) is the same as new MixGaussDiagMap8(m, 64, true).
    this( theMixtureMap , 256 , true );
  }

  public MixGaussDiagMap8( MixtureMap theMixtureMap , int theVarianceN ) {
    this( theMixtureMap , theVarianceN , true );
  }

  public MixGaussDiagMap8( MixtureMap theMixtureMap , int theVarianceN, boolean theTopAll ) {
    super( MixGaussDiagMap8_( theMixtureMap , theVarianceN , theTopAll ));
  }

  public static native long MixGaussDiagMap8_( ObjectInputStream 
					       theObjectInputStream );

  public static native long MixGaussDiagMap8_( MixtureMap theMixtureMap ,
                       int theVarianceN, boolean theTopAll );

  /**
   * Both vectors come from native code on this map's address.
   */
  public native VectorFloat getInvCovCB();

  public native VectorFloat getMeanCB();

  /**
   * getIterN and setIterN are static, so the value they read and write is not tied to any one map
   * instance.
   */
  public static native int getIterN();

  public static MixGaussMap loadObject( final String gaussMixturesFileName ) {
    ObjectInputStream aObjectInputStream =
      new ObjectInputStream( new FileInputStream( gaussMixturesFileName ));
    MixGaussMap result;
    try {
      // If construction throws, result is never assigned, but the finally block still closes the
      // stream before the exception propagates.
      result = new MixGaussDiagMap8( aObjectInputStream );
    } finally {
      aObjectInputStream.close();
    }
    return result;
  }

  public static native void setIterN( int theIterN );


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
        Log.getInfo().write( "<MixGaussDiagMap8 href=\"" + href + "\"/>\n" );
        aMixGaussMap = MixGaussDiagMap8.loadObject( href2fileName( href ));
      } else 
          aMixGaussMap = null;
      // The back-off score defaults to 100.0, and the selector is attached only if it is non-null.
      aMixGaussMap.setBackOffScore( getFloatAttribute("backOffScore" , 100.0f ));
      if (theGaussSelector != null)
        aMixGaussMap.attachGaussSelector( theGaussSelector );
      if (shallSetObject)
        setObject( aMixGaussMap );
      buildNodes( aMixGaussMap , shallSetObject );
      return aMixGaussMap;
    }

    public Object buildObject(MixtureMap theMixtureMap,  boolean shallSetObject ) {
      // When the attributes are absent, the defaults are topAll true and varianceN 256, matching
      // the plain one-argument constructor.
      boolean aTopAll = getBooleanAttribute("topAll" , true);
      int aVarianceN = getIntAttribute("varianceN" , 256);
      MixGaussDiagMap8 aMixGaussMap = new MixGaussDiagMap8(theMixtureMap, aVarianceN, aTopAll);
      // Only the MixtureMap path registers the new map itself here; it does not call buildNodes.
      if (shallSetObject) setObject(aMixGaussMap);
      return aMixGaussMap;
    }

    public Object buildObject(boolean shallSetObject)
      throws Throwable {
      // The cast chooses the GaussSelector overload for the null argument.
      return buildObject( ( GaussSelector )null , shallSetObject );
    }

    public final Class getType() {
      return MixGaussDiagMap8.class;
    }

  } // class Descriptor

} // class MixGaussDiagMap8
