/*
 * Lists and looks up keyword definitions, each made of a name, a platform and typed parameters.
 * For CUSTOM it walks the current project's Keywords folder, parses each .groovy file to a Groovy
 * AST and keeps the methods that carry an annotation named Keyword. For any other platform it
 * reflects over the public static methods of MobileBuiltInKeywords and tags them MOBILE. Both
 * paths build entries through definition and map each parameter's type name to a ParameterType
 * through parameter. lookup sits on top; it rebuilds the whole list on every call, so custom
 * keyword files are read from disk again each time.
 */
package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.constant.ParameterType;
import com.belsatro.recorder.core.domain.exception.RecordingException;
import com.belsatro.recorder.core.domain.model.IKeywordDefinition;
import com.belsatro.recorder.core.domain.model.IParameter;
import com.belsatro.recorder.core.domain.model.KeywordDefinition;
import com.belsatro.recorder.core.domain.model.KeywordRef;
import com.belsatro.recorder.core.domain.model.SingleParameter;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.core.mobile.keyword.MobileBuiltInKeywords;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.MethodNode;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.Phases;

/**
 * Built-in keywords are the public static methods of MobileBuiltInKeywords; custom keywords are the
 * methods annotated Keyword in the current project's Keywords folder, read with Groovy's parser.
 */
public class KeywordDefinitionProvider implements IKeywordDefinitionProvider {

    /**
     * Throws when the platform has no keyword with this name and parameter count, so a step with
     * the wrong number of arguments fails before it runs.
     */
    @Override
    public IKeywordDefinition lookup(KeywordPlatform platform, String name, int argumentCount) {
        // Overloads that share a name are told apart only by parameter count. If two definitions
        // match both, the first in list order wins. A name with no match, or one whose overloads
        // all have a different count, throws RecordingException.
        return getKeywordDefinitions(platform).stream()
                .filter(k -> k.getKeywordRef().getName().equals(name) && k.getParameters().size() == argumentCount)
                .findFirst()
                .orElseThrow(() -> new RecordingException(
                        "No " + platform + " keyword '" + name + "' with " + argumentCount + " parameter(s)"));
    }

    @Override
    public List<IKeywordDefinition> getKeywordDefinitions(KeywordPlatform platform) {
        // Any platform other than CUSTOM, including null, falls through to the built-in mobile
        // keywords.
        if (KeywordPlatform.CUSTOM.equals(platform)) {
            return getCustomKeywordDefinitions();
        }
        // getDeclaredMethods returns methods in no fixed order, so sorting by name and then
        // parameter count gives a repeatable listing. Reflected parameter names are the real names
        // only when the class was compiled with parameter names; otherwise they read arg0, arg1.
        return Arrays.stream(MobileBuiltInKeywords.class.getDeclaredMethods())
                .filter(m -> Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers()))
                .sorted(Comparator.comparing(Method::getName).thenComparing(Method::getParameterCount))
                .map(m -> definition(m.getName(), KeywordPlatform.MOBILE, Arrays.stream(m.getParameters())
                        .map(p -> parameter(p.getName(), p.getType().getSimpleName())).toList()))
                .toList();
    }

    @Override
    public List<IKeywordDefinition> getCustomKeywordDefinitions() {
        // The folder is resolved from the project that is open at call time, so the result follows
        // whichever project is current.
        Path keywordsFolder = Path.of(ProjectController.getInstance().getCurrentProject().getFolderLocation(), "Keywords");
        // A project with no Keywords folder, or with a file of that name, has no custom keywords
        // and gets an empty list rather than an error.
        if (!Files.isDirectory(keywordsFolder)) {
            return List.of();
        }
        List<IKeywordDefinition> definitions = new ArrayList<>();
        // try-with-resources closes the directory stream that Files.walk holds open. The walk
        // includes subfolders. Sorting by path keeps the output repeatable, for example a/A.groovy
        // before b/B.groovy.
        try (Stream<Path> files = Files.walk(keywordsFolder)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".groovy")).sorted().toList()) {
                for (ClassNode classNode : parse(file).getClasses()) {
                    for (MethodNode method : classNode.getMethods()) {
                        // The annotation is matched by simple name only, so a Keyword annotation
                        // from any package qualifies. The definition name is the class's full name
                        // plus the method, for example pkg.Util.login.
                        if (method.getAnnotations().stream()
                                .anyMatch(a -> "Keyword".equals(a.getClassNode().getNameWithoutPackage()))) {
                            definitions.add(definition(classNode.getName() + "." + method.getName(), KeywordPlatform.CUSTOM,
                                    Arrays.stream(method.getParameters())
                                            .map(p -> parameter(p.getName(), p.getType().getNameWithoutPackage()))
                                            .toList()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable folder aborts the whole listing. A parse failure in any one file also
            // aborts it, through parse.
            throw new RecordingException("Cannot read custom keywords in " + keywordsFolder, e);
        }
        return definitions;
    }

    private static ModuleNode parse(Path file) {
        CompilationUnit unit = new CompilationUnit();
        unit.addSource(file.toFile());
        try {
            // Compiling stops at the CONVERSION phase, which builds the AST before types are
            // resolved. A keyword file that refers to classes missing from this class path still
            // parses, and its type names are taken as written in the source.
            unit.compile(Phases.CONVERSION);
        } catch (CompilationFailedException e) {
            throw new RecordingException("Cannot parse custom keyword file " + file, e);
        }
        // Only one source was added to the unit, so its AST holds that file's module at index 0.
        return unit.getAST().getModules().get(0);
    }

    private static IKeywordDefinition definition(String name, KeywordPlatform platform, List<IParameter> parameters) {
        return new KeywordDefinition(new KeywordRef(name, platform), parameters);
    }

    /** The inverse of ParameterTypeConverter.toClass, by the type's simple name. */
    private static IParameter parameter(String name, String typeName) {
        // Types are matched by simple name, so a String or TestObject class from any package maps
        // the same way. Every other type becomes OBJECT, including boxed types: Integer timeout is
        // OBJECT, while int timeout is INT.
        ParameterType type = switch (typeName) {
            case "String" -> ParameterType.STRING;
            case "int" -> ParameterType.INT;
            case "boolean" -> ParameterType.BOOLEAN;
            case "TestObject" -> ParameterType.TEST_OBJECT;
            default -> ParameterType.OBJECT;
        };
        return new SingleParameter(name, type);
    }
}
