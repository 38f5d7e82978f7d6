/*
 * Reloads the owning DiyScene's parts on every event and never looks at the event itself.
 */
package com.brilezo.lock.diyscence1;

import com.brilezo.lock.event.Event;
import com.brilezo.lock.event.EventListener;

final class SceneReloadListener implements EventListener {
    final DiyScene owner;
    SceneReloadListener(DiyScene diyScene) {
        owner = diyScene;
    }
    @Override
    public final void onEvent(Event event) {
        // A failed reload is printed, not thrown out of onEvent.
        try {
            DiyScene.reloadParts(this.owner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
