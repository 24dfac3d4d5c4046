/*
 * Supplies JavaScript engine contexts by extending KContextFactory; makeContext returns whatever
 * the parent factory builds, unchanged.
 */
package kd.fi.er.business.js;

import kd.bos.script.jsengine.KContextFactory;

import org.mozilla.javascript.Context;

public class ErContextFactory extends KContextFactory {

    @Override
    public Context makeContext() {
        return super.makeContext();
    }
}
