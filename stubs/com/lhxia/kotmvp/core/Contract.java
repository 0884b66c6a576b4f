// Stand-in for kotmvp's Contract (library not served here): the MVP view/presenter interfaces.
// Java, so that Kotlin callers may write `presenter = X` over getPresenter()/setPresenter().
package com.lhxia.kotmvp.core;

public interface Contract {
    interface Presenter {
        void onCreate();

        void onDestroy();
    }

    interface View<P extends Presenter> {
        P getPresenter();

        void setPresenter(P presenter);
    }
}
