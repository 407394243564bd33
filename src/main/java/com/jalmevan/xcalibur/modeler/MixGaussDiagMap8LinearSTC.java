/*
 * A native linearly quantized diagonal mixture-map variant that subclasses MixGaussDiagMap8Linear
 * but is built by its own native factories, either from an object stream or from a MixtureMap with
 * topAll (default true) and mean and inverse-variance quantiles (default 0.02). The factory's
 * address is passed up through the parent's protected address constructor. loadObject opens a
 * file, constructs from it and closes the stream in finally. Its Descriptor extends
 * MixGaussMap.Descriptor, so it does not use the parent descriptor's shallAccuVars and
 * accuQuantBitN handling. It applies only backOffScore on the href path.
 */
package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class MixGaussDiagMap8LinearSTC extends MixGaussDiagMap8Linear {
  
  protected MixGaussDiagMap8LinearSTC(long address) {
    super(address);
  }

  public MixGaussDiagMap8LinearSTC( ObjectInputStream theObjectInputStream ) {
    // The parent's protected long constructor takes over the address from this class's own
    // factory, so the parent's native factory is not run.
    super( MixGaussDiagMap8LinearSTC_( theObjectInputStream ));
  }
  
  public MixGaussDiagMap8LinearSTC( MixtureMap theMixtureMap ) {
    // The same defaults as the parent apply: topAll true and 0.02 for both quantiles.
    this(theMixtureMap,true,0.02f, 0.02f);
  }

  public MixGaussDiagMap8LinearSTC( MixtureMap theMixtureMap , boolean theTopAll,
				 float theMeanQuantil, float theIvarQuantil) {
    super( MixGaussDiagMap8LinearSTC_( theMixtureMap , theTopAll, theMeanQuantil, theIvarQuantil ));
  }

  public static native long MixGaussDiagMap8LinearSTC_( ObjectInputStream 
                              theObjectInputStream );

  public static native long MixGaussDiagMap8LinearSTC_( MixtureMap theMixtureMap ,
                              boolean theTopAll, float theMeanQuantil, float theIvarQuantil );

  public static MixGaussMap loadObject( String theGaussMixturesFileName ) {
    ObjectInputStream aObjectInputStream = new ObjectInputStream( new FileInputStream
                                        ( theGaussMixturesFileName ));
    try {
      MixGaussDiagMap8LinearSTC theMixGaussMap = new MixGaussDiagMap8LinearSTC
                          ( aObjectInputStream );
      // The finally block closes the stream after the map is built and before it reaches the
      // caller.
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
        Log.getInfo().write( "<MixGaussDiagMap8LinearSTC href=\"" + href + "\"/>\n");
        aMixGaussMap = MixGaussDiagMap8LinearSTC.loadObject( href2fileName( href ));
      } else
        aMixGaussMap = null;
      // The back-off score defaults to 100.0, the selector is attached only if non-null, and
      // shallSetObject controls both setObject and the flag passed to buildNodes.
      aMixGaussMap.setBackOffScore( getFloatAttribute("backOffScore" , 100.0f ));
      if (theGaussSelector != null)
        aMixGaussMap.attachGaussSelector( theGaussSelector );
      if (shallSetObject)
	      setObject( aMixGaussMap );
      buildNodes( aMixGaussMap , shallSetObject );
      return aMixGaussMap;
    }
    
    public Object buildObject( MixtureMap theMixtureMap , boolean shallSetObject ) {
	  // The attribute names and defaults match the parent descriptor's MixtureMap path. The map is
	  // registered only when shallSetObject is true.
	  boolean aTopAll = getBooleanAttribute("topAll" , true);
      float aMeanQuantil = getFloatAttribute("meanQuantil" , 0.02f);
      float aIvarQuantil = getFloatAttribute("ivarQuantil" , 0.02f);
      MixGaussDiagMap8LinearSTC aMixGaussMap = new MixGaussDiagMap8LinearSTC(theMixtureMap, aTopAll,
        aMeanQuantil, aIvarQuantil);
      if (shallSetObject) setObject(aMixGaussMap);
      return aMixGaussMap;
    }
    
    public Object buildObject( boolean shallSetObject )
      throws Throwable {
      // The cast picks the GaussSelector overload for the null selector.
      return buildObject( ( GaussSelector )null , shallSetObject );
    }

    public final Class getType() {
      return MixGaussDiagMap8LinearSTC.class;
    }
  }
}
