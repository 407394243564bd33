package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.DllObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;
import com.jalmevan.xcalibur.xml.Text;

/**
 * A MatrixDouble is a native matrix of double values,
 * used for linear algebra calculations.
 * The indices start at zero.
 */
public class MatrixDouble extends DllObject {

    public MatrixDouble() {
        super(MatrixDouble_());
    }

    /**
     * M is the row count and N the column count.
     */
    public MatrixDouble(int rows, int cols) {
        super(MatrixDouble_(rows, cols));
    }

    /**
     * Wraps a native handle that already exists instead of allocating a new matrix.
     */
    protected MatrixDouble(long ptr) {
        super(ptr);
    }

    /**
     * Makes an empty (size zero) MatrixDouble.
     */
    public static native
            long MatrixDouble_();

    /**
     * Makes a MatrixDouble with the specified size.
     * @param M the number of rows
     * @param N the number of columns
     */
    public static native
            long MatrixDouble_(int M, int N);

    /**
     * Adds two scaled matrices.  <br>
     * result = alpha * A + beta * B.
     * @param alpha a double to be multiplied by A
     * @param A the first input matrix
     * @param beta a double to multiply input matrix B
     * @param B the second input matrix
     * @return the result of the computation
     */
    public native MatrixDouble add(double alpha,
            MatrixDouble A, double beta, MatrixDouble B);

    /**
     * Adds two matrices. <br>
     * result = A + B.
     * @param A the first input matrix
     * @param B the second input matrix
     * @return the result of the computation
     */
    public native MatrixDouble add(MatrixDouble A,
            MatrixDouble B);

    public native MatrixDouble adjust(int M, int N);

    public native MatrixDouble adjust(int M, int N, double value);

    public native MatrixDouble adjust(MatrixDouble other);

    /**
     * Cholesky decomposition of a matrix.
     * @param other input matrix
     * @return the result of the decomposition
     */
    public native MatrixDouble cholesky(MatrixDouble other);

    /**
     * Creates a diagonal matrix with value on the diagonal.
     * @param value the value to fill the diagonal.
     * @return the result of the computation
     */
    public native MatrixDouble diag(double value);

    /**
     * Performs an element divide of a matrix. <br>
     * result = A . / B
     * @param A the dividend Matrix
     * @param B the divisor Matrix
     * @return the result of division
     */
    public native MatrixDouble div(MatrixDouble A,
            MatrixDouble B);

    /**
     * Compute eigenvalues and eigenvectors of the matrix 'other'.
     * @param other the matrix of which to compute eigenvalues
     * @param eigenvalues receives the eigenvalues
     * @return a matrix representing the eigen vectors
     */
    public native MatrixDouble eigen(MatrixDouble other,
            VectorDouble eigenvalues);

    /**
     * Copies a slice of a matrix into the current object.
     * @param M1 the input matrix
     * @return the slice of the matrix.
     */
    public native MatrixDouble extract(MatrixDouble M1,
            int I, int J, int NI, int NJ, int offset_i, int offset_j);

    /**
     * Returns the (i,j) value.
     * @param i the row number in the matrix
     * @param j the column number in the matrix
     * @return the value of the element selected
     */
    public native double get(int i, int j);

    /**
     * Obtains a single column of the matrix.
     * @param j the index of the column of interest
     * @return column j of the matrix
     */
    public native VectorDouble getCol(int j);

    /**
     * Obtains a single row of the matrix.
     * @param i the index of the row of interest
     * @return row i of the matrix
     */
    public native VectorDouble getRow(int i);

    /**
     * Initialize to value.
     */
    public native MatrixDouble init(double value);

    /**
     * Inverse of a Matrix. <br>
     * result = A<sup>-1</sup>
     * @return the result of the computation
     */
    public native MatrixDouble inv();

    /**
     * Inverse of a matrix (stores them in 'this')
     * result = A<sup>-1</sup>
     * @param A the input matrix to be inverted
     * @return the result of the computation
     */
    public native MatrixDouble inv(MatrixDouble A);

    /**
     * Linear algebra matrix multiplication.
     * @param A the first matrix to be multiplied
     * @param B the second matrix to be multiplied
     * @return the result of the computation
     */
    public MatrixDouble mul(MatrixDouble A, MatrixDouble B) {
        // Shapes follow mulMM: an m x n matrix times an n x p matrix gives an m x p result.
        return mulMM(A, B);
    }

    /**
     * Linear algebra matrix multiplication.
     * [m,n x n,p -> m,p]
     * @param A the first matrix to be multiplied
     * @param B the second matrix to be multiplied
     * @return the result of the computation
     * @see mul
     */
    public native MatrixDouble mulMM(MatrixDouble A,
            MatrixDouble B);

    /**
     * Linear algebra matrix multiplication with B transposed.
     * @param A the matrix to be multiplied
     * @param B the matrix to be transposed and multiplied
     * @return the result of the multiplication
     */
    public native MatrixDouble mulMT(MatrixDouble A,
            MatrixDouble B);

    /**
     * Linear algebra matrix multiplication with A transposed.
     * @param A the matrix to be transposed and multiplied
     * @param B the matrix to be multiplied
     * @return the result of the multiplication
     */
    public native MatrixDouble mulTM(MatrixDouble A,
            MatrixDouble B);

    /**
     * Linear algebra matrix multiplication with both matrices transposed.
     * @param A the matrix to be transposed and multiplied
     * @param B the matrix to be transposed and multiplied
     * @return the result of the computation
     */
    public native MatrixDouble mulTT(MatrixDouble A,
            MatrixDouble B);

    public native MatrixDouble prod(MatrixDouble A,
            MatrixDouble B);

    /**
     * Resize the receiving MatrixDouble to M x N.
     * @param M the new number of rows
     * @param N the new number of columns
     */
    public native MatrixDouble resize(int M, int N);

    /**
     * Resize the receiving MatrixDouble to M x N.
     * @param M the new number of rows
     * @param N the new number of columns
     * @param value the fill value
     */
    public native MatrixDouble resize(int M, int N, double value);

    /**
     * Resize the receiving MatrixDouble to the size of other.
     * @param other the matrix whose size is used
     */
    public native MatrixDouble resize(MatrixDouble other);

    /**
     * Set the (i,j) value.
     * @return the newly set value.
     */
    public native double set(int i, int j, double x);

    public native int size1();

    public native int size2();

    public native MatrixDouble sub(MatrixDouble A,
            MatrixDouble B);

    @Override
    public native String toString();

    /**
     * Transpose a matrix. <br>
     * result = A<sup>T</sup>
     * @return the transposed Matrix (columns->row)
     */
    public native MatrixDouble trp();

    /**
     * Transpose a matrix. <br>
     * result = A<sup>T</sup>
     * @param other the matrix to be transposed
     * @return the transposed Matrix (columns->row)
     */
    public native MatrixDouble trp(MatrixDouble other);

    /**
     * Initialize to random values up to max.
     */
    public native MatrixDouble uniform(Random R, double max);

    /**
     * Initialize to random values in the range (low, hi).
     */
    public native MatrixDouble uniform(Random R, double low, double hi);

////////////////
/// Factory functions follow.
////////////////
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String qName, Attributes attrs, Node pnode, Document doc) {
            super(qName, attrs, pnode, doc);
        }

        /**
         * Builds a matrix of "rows" by "cols", each 1 when absent. It then fills the matrix in
         * row-major order from the text children.
         */
        public Object buildObject(boolean global) {
            int rows = getIntAttribute("rows", 1);
            int cols = getIntAttribute("cols", 1);

            MatrixDouble v = new MatrixDouble(rows, cols);
            // The matrix is registered before its values are filled in.
            if (global) {
                setObject(v);
            }

            // Values are given row by row in the text children.
            NodeList nodes = getChildNodes();
            int n = nodes.getLength();
            // k runs across all text children, so values may be split over several text nodes and
            // still land in sequence.
            int k = 0;
            for (int i = 0; i < n; i++) {
                Node child = nodes.item(i);
                if (child instanceof Text) {
                    java.util.StringTokenizer st =
                            ((Text) child).getTokenizer(" \n\t");
                    while (st.hasMoreTokens()) {
                        // A token that is not a number throws NumberFormatException. No
                        // ParseException is raised.
                        double d = Double.valueOf(st.nextToken()).
                                doubleValue();
                        // Maps the k-th value to row k / cols and column k % cols. With cols 3, k
                        // = 4 gives (1, 1). cols 0 with any value throws ArithmeticException.
                        v.set(k / cols, k % cols, d);
                        k++;
                    }
                }
                // This sits outside the Text check, so for global builds every child node is
                // removed, not only text.
                if (global) {
                    removeChild(child);
                }
            }
            return v;
        }

        @Override
        public final Class getType() {
            return MatrixDouble.class;
        }
    };
}
