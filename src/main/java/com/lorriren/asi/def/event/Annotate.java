/*
 * Action subtype adding no behaviour; it only forwards event and target.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.identity.ObjectIdent;

public class Annotate extends Action {

    public Annotate(HighLevelEvent hEvt, ObjectIdent target) {
        super(hEvt, target);
    }

}
