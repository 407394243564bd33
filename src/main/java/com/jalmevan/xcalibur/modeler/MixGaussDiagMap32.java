/*
 * Wraps a native diagonal Gaussian-mixture map, created either by deserializing it from an object
 * stream or by converting a MixtureMap, where topAll defaults to true. loadObject opens a file,
 * builds the map from it and closes the stream in finally. The Descriptor either loads the map
 * from the file named by href, then sets the back-off score, optionally attaches a GaussSelector,
 * registers it and builds nodes, or it converts a MixtureMap with the default topAll and applies
 * only the back-off score.
 */
package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class MixGaussDiagMap32 extends MixGaussMap {
  
  protected MixGaussDiagMap32(long address) {
    super(address);
  }

  public MixGaussDiagMap32( ObjectInputStream theObjectInputStream ) {
    // The native factory reads the map from the stream and returns its address for the MixGaussMap
    // address constructor.
    super( MixGaussDiagMap32_( theObjectInputStream ));
  }
  
  public MixGaussDiagMap32( MixtureMap theMixtureMap ) {
    // The single-argument form fixes topAll to true.
    this(theMixtureMap,true);
  }

  public MixGaussDiagMap32( MixtureMap theMixtureMap , boolean theTopAll ) {
    super( MixGaussDiagMap32_( theMixtureMap , theTopAll));
  }

  public static native long MixGaussDiagMap32_( ObjectInputStream 
                              theObjectInputStream );

  public static native long MixGaussDiagMap32_( MixtureMap theMixtureMap ,
                              boolean theTopAll );

  public static MixGaussMap loadObject( String theGaussMixturesFileName ) {
    ObjectInputStream aObjectInputStream = new ObjectInputStream( new FileInputStream
                                        ( theGaussMixturesFileName ));
    try {
      MixGaussDiagMap32 theMixGaussMap = new MixGaussDiagMap32
                          ( aObjectInputStream );
      // Returning from inside try still runs the finally block, so the stream is closed before the
      // caller gets the map.
      return theMixGaussMap;
    } finally {
      aObjectInputStream.close();
    }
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
        Log.getInfo().write( "<MixGaussDiagMap32 href=\"" + href + "\"/>\n" );
        aMixGaussMap = MixGaussDiagMap32.loadObject( href2fileName( href ));
      } else
        aMixGaussMap = null;
      // backOffScore defaults to 100.0 when the attribute is missing.
      aMixGaussMap.setBackOffScore( getFloatAttribute("backOffScore" , 100.0f ));
      if (theGaussSelector != null)
        aMixGaussMap.attachGaussSelector( theGaussSelector );
      if (shallSetObject)
  setObject( aMixGaussMap );
      buildNodes( aMixGaussMap , shallSetObject );
      return aMixGaussMap;
    }
    
    public Object buildObject( MixtureMap theMixtureMap , boolean shallSetObject ) {
      // No topAll attribute is read here; the one-argument constructor always passes true.
      MixGaussMap aMixGaussMap = new MixGaussDiagMap32(theMixtureMap);
      aMixGaussMap.setBackOffScore( getFloatAttribute("backOffScore", 100.0f) );
      return aMixGaussMap;
    }
    
    public Object buildObject( boolean shallSetObject )
      throws Throwable {
      // The cast selects the GaussSelector overload, since null alone would match the MixtureMap
      // overload as well.
      return buildObject( ( GaussSelector )null , shallSetObject );
    }

    public final Class getType() {
      return MixGaussDiagMap32.class;
    }
  }
}
