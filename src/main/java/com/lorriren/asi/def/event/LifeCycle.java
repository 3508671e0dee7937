/*
 * Action subtype shared by the object create, destroy and transcend events; it adds no members.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.identity.ObjectIdent;

public class LifeCycle extends Action
{

    public LifeCycle(HighLevelEvent hEvt, ObjectIdent target)
    {
        super(hEvt, target);
    }
}
