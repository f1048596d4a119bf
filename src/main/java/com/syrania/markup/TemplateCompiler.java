/*
 * Declares turning a Resource into a compiled Template, reporting failure unchecked.
 */
package com.syrania.markup;

import com.syrania.markup.util.Resource;

public interface TemplateCompiler {
    Template compile(Resource source) throws TemplateCompilerException;
}
