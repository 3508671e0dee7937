/*
 * Action subtype grouping control operations; it only forwards event and target.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.identity.ObjectIdent;

public class ControlOperation extends Action {

    public ControlOperation(HighLevelEvent hEvt, ObjectIdent target) {
        super(hEvt, target);
    }

}
