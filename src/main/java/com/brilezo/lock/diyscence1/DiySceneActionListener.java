/*
 * Applies a tapped DIY scene element. It marks the owning panel as applying, closes its dialog,
 * and stores the element's ids in DiyRms in one of two slots chosen by the panel's applyTarget. It
 * then switches the controller to scene 1 and starts InnerFileSynService with the "copyappenddiy"
 * action. Target 1 always switches; target 2 switches only when tryPrepareSwitch succeeds. An
 * exception is printed and swallowed, and if it comes before the last step, applying stays true.
 */
package com.brilezo.lock.diyscence1;

import android.content.Intent;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.event.Event;
import com.brilezo.lock.event.EventListener;
import com.brilezo.lock.prefs.DiyRms;
import com.brilezo.lock.service.InnerFileSynService;

final class DiySceneActionListener implements EventListener {
    final DiySceneElement element;

    DiySceneActionListener(DiySceneElement diySceneElement) {
        this.element = diySceneElement;
    }

    @Override
    public final void onEvent(Event event) {
        try {
            this.element.owner.applying = true;
            this.element.owner.closeDialog();
            DiyRms diyRms = new DiyRms();
            // Target 1 stores resId as the second code and pendingResId as the quaternary label.
            // Target 2 uses the first code and the tertiary label. Any other value writes nothing,
            // but DiyRms is still released.
            if (this.element.owner.applyTarget == 1) {
                diyRms.setSecondCode(this.element.resId);
                diyRms.setQuaternaryLabel(this.element.pendingResId);
                this.element.owner.controller.prepareSwitch();
                this.element.owner.controller.switchTo((byte) 1);
                this.element.owner.selectedResId = this.element.resId;
                this.element.owner.refreshSelections();
                Intent intent = new Intent(AppConfig.appContext, InnerFileSynService.class);
                intent.putExtra("doaction", "copyappenddiy");
                intent.putExtra("sceneid", AppConfig.dockTop);
                intent.putExtra("resid", this.element.resId);
                AppConfig.appContext.startService(intent);
            } else if (this.element.owner.applyTarget == 2) {
                diyRms.setFirstCode(this.element.resId);
                diyRms.setTertiaryLabel(this.element.pendingResId);
                // When the switch is refused, nothing is selected or copied, and only the
                // element's state changes.
                if (this.element.owner.controller.tryPrepareSwitch()) {
                    this.element.owner.controller.switchTo((byte) 1);
                    Intent intent = new Intent(AppConfig.appContext, InnerFileSynService.class);
                    intent.putExtra("doaction", "copyappenddiy");
                    intent.putExtra("sceneid", AppConfig.dockTop);
                    intent.putExtra("resid", this.element.resId);
                    AppConfig.appContext.startService(intent);
                    this.element.owner.selectedResId = this.element.resId;
                    this.element.owner.refreshSelections();
                } else {
                    this.element.state = 4;
                }
            }
            // Runs after either branch, so the DiyRms instance is released whether or not a switch
            // happened.
            diyRms.release();
            this.element.owner.applying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
