// Stand-in for the DT Exchange (Fyber) SDK internals the dv.banner files name (not the real SDK):
// base of an ad renderer. b_4 is the content it renders, a_6 the spot it renders for. Impressions,
// clicks and session events are reported through IAlog (no DT Exchange server here).
package com.fyber.inneractive.sdk.flow;

import android.view.View;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.dv.i;
import com.fyber.inneractive.sdk.util.IAlog;

public abstract class A {

    public x b_4;
    public Object a_6;

    public abstract void a(ViewGroup viewGroup);

    public abstract boolean a(x ad);

    public abstract void a(int i);

    public abstract boolean b(View view);

    public abstract int d();

    public abstract int n();

    public abstract void s();

    public abstract View x();

    public abstract void p();

    public abstract void q();

    public abstract void l();

    public void destroy() {
        b_4 = null;
        a_6 = null;
    }

    public final View w() {
        return x();
    }

    public final void C() {
        IAlog.f("%simpression of spot %s", IAlog.a(this), a_6);
    }

    public final void b(i content) {
        IAlog.f("%simpression of content %s", IAlog.a(this), content.a);
    }

    public final void a(View view, float x, float y) {
        IAlog.f("%sclick on %s at %s,%s", IAlog.a(this), view, x, y);
    }

    public static void a(i content) {
        IAlog.f("click of content %s", content.a);
    }

    public static void a(com.fyber.inneractive.sdk.cache.session.enums.a event, com.fyber.inneractive.sdk.cache.session.enums.c unitType) {
        IAlog.f("session event %s %s", event, unitType);
    }
}
