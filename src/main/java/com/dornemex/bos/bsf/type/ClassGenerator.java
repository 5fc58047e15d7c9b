/*
 * Builds bytecode for a simple bean class with ASM and writes it out as a .class file.
 * generateJavaBean emits a no-argument constructor that calls Object's constructor, one field per
 * FieldInfo, and a getter and setter for each field. It then stores the bytes as className.class
 * in the directory taken from the runtime URL. createLoad and createReturn choose instructions
 * from a field type's sort, and createArrayLoad is a further sort-to-instruction table.
 */
package com.dornemex.bos.bsf.type;

import com.dornemex.bos.BOSException;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

public class ClassGenerator
{
    private final URL runtime;

    public ClassGenerator(URL runtime)
    {
        this.runtime = runtime;
    }

    // Writes a public bean class with private fields and getters/setters into the runtime directory.
    public void generateJavaBean(String className, FieldInfo... fields)
            throws Exception
    {
        // COMPUTE_MAXS makes ASM compute stack and local sizes itself, so the visitMaxs arguments
        // below are ignored.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);

        // className serves both as the internal name and as the file name below, so a plain name
        // without '/' matches a file written directly into the directory.
        cw.visit(49, 1, className, null, "java/lang/Object", null);

        for (FieldInfo ft : fields) {
            cw.visitField(2, ft.getName(), Type.getDescriptor(ft.getType()), null, null).visitEnd();
        }

        // The constructor calls Object's <init> on local slot 0, which holds this in an instance
        // method.
        MethodVisitor mv = cw.visitMethod(1, "<init>", "()V", null, null);

        mv.visitCode();
        mv.visitVarInsn(25, 0);
        mv.visitMethodInsn(183, Type.getInternalName(Object.class), "<init>", "()V");
        mv.visitInsn(177);
        mv.visitMaxs(1, 1);
        mv.visitEnd();

        for (FieldInfo ft : fields)
        {
            // Only the first letter is capitalized: field param0 gives getParam0 and setParam0,
            // and an empty field name would make substring throw.
            String field = ft.getName().substring(0, 1).toUpperCase() + ft.getName().substring(1);
            String methodName = "get" + field;

            // The getter takes no arguments and returns the field's type; createReturn supplies
            // the return instruction that matches that type.
            mv = cw.visitMethod(1, methodName, Type.getMethodDescriptor(Type.getType(ft.getType()), new Type[0]), null, null);

            mv.visitCode();
            mv.visitVarInsn(25, 0);
            mv.visitFieldInsn(180, className, ft.getName(), Type.getDescriptor(ft.getType()));
            mv.visitInsn(createReturn(Type.getType(ft.getType())));
            mv.visitMaxs(1, 1);
            mv.visitEnd();

            methodName = "set" + field;

            // The setter takes one argument of the field's type and returns void; createLoad picks
            // the load for slot 1, where that argument sits.
            mv = cw.visitMethod(1, methodName, Type.getMethodDescriptor(Type.VOID_TYPE, new Type[] {
                    Type.getType(ft.getType()) }), null, null);

            mv.visitCode();
            mv.visitVarInsn(25, 0);
            mv.visitVarInsn(createLoad(Type.getType(ft.getType())), 1);
            mv.visitFieldInsn(181, className, ft.getName(), Type.getDescriptor(ft.getType()));
            mv.visitInsn(177);
            mv.visitMaxs(2, 2);
            mv.visitEnd();
        }

        cw.visitEnd();

        // The URL's path is used as a directory and created if missing; file:/tmp/wfapi/classes/
        // with class $X gives /tmp/wfapi/classes/$X.class.
        File dir = toFile(this.runtime);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        File path = new File(dir, className + ".class");

        // An existing file of the same name is overwritten, and the stream is closed even if the
        // write fails.
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(cw.toByteArray());
        } finally {
            out.close();
        }
    }

    /**
     * URL.getPath does not decode escapes, so a path with %20 keeps it literally; a null URL gives
     * null.
     */
    private static File toFile(URL url)
            throws BOSException
    {
        if (url == null) {
            return null;
        }
        try {
            return new File(url.getPath());
        } catch (Exception e) {
            throw new BOSException("can't convert url to file. url:" + url, e);
        }
    }

    /**
     * Chooses a local-variable load instruction from type.getSort(); several sorts share one
     * instruction, and any sort without a case throws RuntimeException.
     */
    public static int createLoad(Type type)
    {
        switch (type.getSort()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return 21;
            case 6:
                return 23;
            case 7:
                return 22;
            case 8:
                return 24;
            case 9:
            case 10:
                return 25;
        }
        throw new RuntimeException("Invalid type " + type);
    }

    /**
     * Same pattern as createLoad with its own table; any sort without a case throws.
     */
    public static int createArrayLoad(Type type)
    {
        switch (type.getSort()) {
            case 1:
            case 3:
                return 51;
            case 2:
                return 52;
            case 4:
                return 53;
            case 5:
                return 46;
            case 6:
                return 48;
            case 7:
                return 47;
            case 8:
                return 49;
            case 9:
            case 10:
                return 50;
        }
        throw new RuntimeException("Invalid type " + type);
    }

    /**
     * Like createLoad but for return instructions, and it also accepts sort 0; any other unmatched
     * sort throws.
     */
    private int createReturn(Type type)
    {
        switch (type.getSort()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return 172;
            case 6:
                return 174;
            case 7:
                return 173;
            case 8:
                return 175;
            case 9:
            case 10:
                return 176;
            case 0:
                return 177;
        }
        throw new RuntimeException("Invalid type: " + type);
    }
}
