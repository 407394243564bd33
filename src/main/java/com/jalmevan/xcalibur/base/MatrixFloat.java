/*
 * Wraps a native float matrix reached through a handle. Every arithmetic, shape and clustering
 * operation is a native method that works on that handle, and the constructors only get a handle
 * from the native factories and pass it to DllObject. The nested Descriptor builds such a matrix
 * from an XML element: its size comes from the rows and cols attributes, and its entries come from
 * the element's whitespace-separated text, filled row by row.
 */
package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.DllObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;
import com.jalmevan.xcalibur.xml.Text;

public class MatrixFloat extends DllObject
{
	   /**
	    * Native factories that return the handle for a new matrix, either default-sized or rows by
	    * cols; the public constructors pass it straight to the superclass.
	    */
	   public static native long MatrixFloat_();
	   public static native long MatrixFloat_( int rows, int cols );
	
    public MatrixFloat() {
        super( MatrixFloat_() );
    }

    public MatrixFloat( int rows, int cols ) {
        super( MatrixFloat_( rows, cols ) );
    }

	/**
	 * Wraps an existing handle without allocating a new matrix.
	 */
	protected MatrixFloat( long handle )
	{
		 super( handle );
	}

    /**
     * @param mA
     * @param mB
     * @return The matrix-matrix product this = A,B.
     */
    public MatrixFloat mul( MatrixFloat mA, MatrixFloat mB ) {
        // Delegates to the native mulMM and returns whatever it returns.
        return mulMM( mA, mB );
    }

	   public native double             entropy();
	   public native float              set( int row, int col, float value );
	   public native float              get( int row, int col );
	   public native MatrixFloat        diag( float value );
	   public native MatrixFloat        init( float val );
	   public native MatrixFloat        adjust( int rows, int cols, float val );
	   public native MatrixFloat        adjust( int rows, int cols );
	   public native MatrixFloat        adjust( MatrixFloat m );
	   public native MatrixFloat        resize( int rows, int cols );
	   public native MatrixFloat        resize( int rows, int cols, float val );
	   public native MatrixFloat        resize( MatrixFloat m );
	   public native MatrixFloat        add( MatrixFloat mA, MatrixFloat mB );
	   public native MatrixFloat        add( float alpha, MatrixFloat mA, float beta, MatrixFloat mB );
	   public native MatrixFloat        sub( MatrixFloat mA, MatrixFloat mB );
	   public native MatrixFloat        mulMT( MatrixFloat mA, MatrixFloat mB );
	   public native MatrixFloat        mulMM( MatrixFloat mA, MatrixFloat mB );
	   public native MatrixFloat        mulTM( MatrixFloat mA, MatrixFloat mB );
	   public native MatrixFloat        mulTT( MatrixFloat mA, MatrixFloat mB );
	   public native MatrixFloat        prod( MatrixFloat mA, MatrixFloat mB );
	   public native MatrixFloat        uniform( Random rand, double min, double max );
	   public native MatrixFloat        uniform( Random rand, double val );
	   public native VectorFloat        getRow( int i );
	   public native VectorFloat        getCol( int j );
	   public native int                size1();
	   public native int                size2();
	   public native MatrixFloat        trp( MatrixFloat T );
	   public native MatrixFloat        trp( );
	   public native MatrixFloat        inv( MatrixFloat I );
	   public native MatrixFloat        inv( );
	   public native MatrixFloat        div( MatrixFloat A, MatrixFloat B );
	   public native MatrixFloat        extract( MatrixFloat M, int start1, int start2, int row, int col, int numrows, int numcols );
	   public native MatrixFloat        eigen( MatrixFloat eigenvec, VectorFloat eigenval );
	   public native MatrixFloat        cholesky( MatrixFloat L );
	   public native float              kmeans( MatrixFloat codebook, int maxiter, boolean init );
	   public native float              kmeans( MatrixFloat codebook, int maxiter, VectorUInt assign, boolean init );
	   public native float              neuralGas( MatrixFloat codebook, int numcodes, float iso, float lambda, boolean init );
	   @Override
	   public native String             toString();
	   
	   public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
		    @Override
		    public final Class getType() {
		        return MatrixFloat.class;
		    }

		    public Descriptor( String uri, Attributes locator, Node parent, Document doc ) {
		        super( uri, locator, parent, doc );
		    }

            /**
             * Builds the matrix from this element's text children. When addChild is set, it also
             * attaches the result with setObject.
             */
            public Object buildObject( boolean addChild ) {
		        // Missing attributes default to 1, so an element with neither attribute gives a 1
		        // by 1 matrix.
		        int rows = getIntAttribute( "rows", 1 );
		        int cols = getIntAttribute( "cols", 1 );
		        
		        MatrixFloat matrix = new MatrixFloat( rows, cols );
		        // index counts values across all text children, so values split over several text
		        // nodes continue one row-major sequence.
		        int index = 0;
		        java.util.StringTokenizer tokenizer;
		        
			    NodeList nodes = getChildNodes();
			    int nb = nodes.getLength();
			    for ( int i = 0 ; i < nb ; i++ ) {
			        Node node = nodes.item( i );
			        if ( node instanceof Text ) {
			            // Tokens are split on space, newline and tab, and each must parse as a
			            // float or Float.valueOf throws NumberFormatException.
			            tokenizer = ((Text)node).getTokenizer(" \n\t");
			            while ( tokenizer.hasMoreTokens() ) {
			                float val = Float.valueOf( tokenizer.nextToken() ).floatValue();
			                // Row-major fill: with cols = 3, index 4 goes to row 4 / 3 = 1, column
			                // 4 % 3 = 1. A cols attribute of 0 makes this division throw
			                // ArithmeticException as soon as a value is read.
			                matrix.set( index / cols , index % cols, val );
			                index++;
			            }
			        }
			        // When addChild is set, each visited child, text or not, is removed from this
			        // element.
			        if ( addChild ) {
			            removeChild( node );
			        }
			    }
			    if ( addChild )
			       setObject( matrix );
				return matrix;
			}
		}
}
