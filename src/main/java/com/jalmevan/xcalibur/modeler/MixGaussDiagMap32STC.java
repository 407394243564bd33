/*
 * A native diagonal mixture-map variant that subclasses MixGaussDiagMap32 but is built by its own
 * native factories, either from an object stream or from a MixtureMap with topAll defaulting to
 * true. The address those factories return is passed up through the protected address
 * constructors, so the parent's factories never run for this type. loadObject opens a file,
 * constructs from it and closes the stream in finally. Its Descriptor extends
 * MixGaussMap.Descriptor rather than the parent's descriptor, and it follows the same load-by-href
 * or convert-a-MixtureMap paths.
 */
package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class MixGaussDiagMap32STC extends MixGaussDiagMap32 {
  
  protected MixGaussDiagMap32STC(long address) {
    super(address);
  }

  public MixGaussDiagMap32STC( ObjectInputStream theObjectInputStream ) {
    // Going through the parent's protected long constructor hands over the address from this
    // class's own factory instead of building a plain MixGaussDiagMap32 natively.
    super( MixGaussDiagMap32STC_( theObjectInputStream ));
  }
  
  public MixGaussDiagMap32STC( MixtureMap theMixtureMap ) {
    // Delegates with topAll set to true, which matches the parent's default.
    this(theMixtureMap,true);
  }

  public MixGaussDiagMap32STC( MixtureMap theMixtureMap , boolean theTopAll ) {
    super( MixGaussDiagMap32STC_( theMixtureMap , theTopAll));
  }

  public static native long MixGaussDiagMap32STC_( ObjectInputStream 
                              theObjectInputStream );

  public static native long MixGaussDiagMap32STC_( MixtureMap theMixtureMap ,
                              boolean theTopAll );

  public static MixGaussMap loadObject( String theGaussMixturesFileName ) {
    ObjectInputStream aObjectInputStream = new ObjectInputStream( new FileInputStream
                                        ( theGaussMixturesFileName ));
    try {
      MixGaussDiagMap32STC theMixGaussMap = new MixGaussDiagMap32STC
                          ( aObjectInputStream );
      // The finally block closes the stream even when the map is returned from inside try.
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
        Log.getInfo().write( "<MixGaussDiagMap32STC href=\"" + href + "\"/>\n" );
        aMixGaussMap = MixGaussDiagMap32STC.loadObject( href2fileName( href ));
      } else
        aMixGaussMap = null;
      // The back-off score defaults to 100.0, and a GaussSelector is attached only when one is
      // passed in.
      aMixGaussMap.setBackOffScore( getFloatAttribute("backOffScore" , 100.0f ));
      if (theGaussSelector != null)
        aMixGaussMap.attachGaussSelector( theGaussSelector );
      if (shallSetObject)
  setObject( aMixGaussMap );
      buildNodes( aMixGaussMap , shallSetObject );
      return aMixGaussMap;
    }
    
    public Object buildObject( MixtureMap theMixtureMap , boolean shallSetObject ) {
      // The MixtureMap path applies only backOffScore; topAll stays at the constructor default of
      // true.
      MixGaussMap aMixGaussMap = new MixGaussDiagMap32STC(theMixtureMap);
      aMixGaussMap.setBackOffScore( getFloatAttribute("backOffScore", 100.0f) );
      return aMixGaussMap;
    }
    
    public Object buildObject( boolean shallSetObject )
      throws Throwable {
      // The GaussSelector cast resolves the null argument between the two two-argument overloads.
      return buildObject( ( GaussSelector )null , shallSetObject );
    }

    public final Class getType() {
      return MixGaussDiagMap32STC.class;
    }
  }
}
