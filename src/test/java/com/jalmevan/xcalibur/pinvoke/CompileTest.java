/*
 * Runs the glue generator through reflection on methods of engine classes and inspects the C++ and
 * C# text it writes. A Compile holds one autoflushing writer per language, so the text is already
 * in the StringWriter when it is read. Each CompileMethod compiles one method into that shared
 * Compile and returns the C# extern declaration. The cases cover a short-returning method, a byte
 * parameter, and the placement of includes across two methods compiled into the same Compile.
 */
package com.jalmevan.xcalibur.pinvoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import com.jalmevan.xcalibur.audio.AdcUtt;
import com.jalmevan.xcalibur.hmm.DurModel;

/**
 * The .NET glue generator (E8): a wrapper class's native method becomes a C++ export that calls the engine
 * object and a C# method that calls that export through P/Invoke; the header of an engine class an export
 * takes or returns is included once.
 */
public class CompileTest {

    @Test
    public void nativeMethodBecomesCppExportAndCsharpCall() throws Exception {
        StringWriter cpp = new StringWriter();
        StringWriter cs = new StringWriter();
        Compile compile = new Compile(new PrintWriter(cpp, true), new PrintWriter(cs, true));
        // The returned string is the C# extern declaration, while the method bodies go to the two
        // writers.
        String dllImport = new CompileMethod(AdcUtt.class.getMethod("getSample", int.class),
                CompileMethod.Type.SIMPLE, 0).compile(compile);

        // The export is named after the class and the method with its first letter capitalised. It
        // takes the object pointer first, the converted arguments next, and a ref pointer for the
        // exception last.
        assertEquals("private static extern short AdcUtt_GetSample(IntPtr self, int arg1, ref IntPtr pEx);", dllImport);
        assertTrue(cpp.toString(), cpp.toString().contains(
                "CLR_INTERFACE_EXPORTS_API short AdcUtt_GetSample(AdcUtt* self, int arg1, ExceptionCLR** ex)"));
        // The C++ body casts the engine call's result to the export's return type before storing
        // it in value.
        assertTrue(cpp.toString(), cpp.toString().contains("value = static_cast<short>(self->getSample(arg1));"));
        assertTrue(cs.toString(), cs.toString().contains("public short getSample(int arg1)"));
        // The C# wrapper passes its own object pointer from GetObjectPtr in place of self.
        assertTrue(cs.toString(), cs.toString().contains("value = AdcUtt_GetSample(GetObjectPtr(), arg1, ref pEx);"));
    }

    @Test
    public void byteParameterIsPassedToTheEngineCall() throws Exception {
        StringWriter cpp = new StringWriter();
        Compile compile = new Compile(new PrintWriter(cpp, true), new PrintWriter(new StringWriter(), true));
        // exitPenalty takes a byte. The export must hand arg1 on to the engine call, as the next
        // assertion checks.
        new CompileMethod(DurModel.class.getMethod("exitPenalty", byte.class), CompileMethod.Type.SIMPLE, 0).compile(compile);

        assertTrue(cpp.toString(), cpp.toString().contains("value = static_cast<double>(self->exitPenalty(arg1));"));
    }

    @Test
    public void aRefObjectTypeIncludesItsHeaderOnceBeforeTheFirstExportThatNeedsIt() throws Exception {
        StringWriter cpp = new StringWriter();
        Compile compile = new Compile(new PrintWriter(cpp, true), new PrintWriter(new StringWriter(), true));
        // Both compiled methods need the AdcUtt header in the C++ output.
        new CompileMethod(AdcUtt.class.getMethod("extractSamples", int.class, int.class), CompileMethod.Type.SIMPLE, 0).compile(compile);
        new CompileMethod(AdcUtt.class.getMethod("extractMilliSecs", int.class, int.class), CompileMethod.Type.SIMPLE, 0).compile(compile);

        String out = cpp.toString();
        // The include must come before the first export.
        assertTrue(out, out.startsWith("#include \"AdcUtt.h\""));
        // When indexOf equals lastIndexOf, the text holds exactly one include, even though two
        // methods were compiled.
        assertEquals(out, out.indexOf("#include"), out.lastIndexOf("#include"));
    }
}
