// Stand-in for the platform's KContextFactory: the platform's factory of Rhino JavaScript contexts (interpreted mode,
// ES6 language level).
package kd.bos.script.jsengine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

public class KContextFactory extends ContextFactory {

    @Override
    protected Context makeContext() {
        Context context = super.makeContext();
        context.setOptimizationLevel(-1);
        context.setLanguageVersion(Context.VERSION_ES6);
        return context;
    }
}
