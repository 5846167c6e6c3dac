/*
 * Maps form ids to their FormData in a plain HashMap with no locking. addForm replaces any form
 * already stored under the same id, markSubmitted records the submission id and SUBMITTED status
 * on an existing form, and getForm returns null for an unknown id.
 */
package com.evdedex.internal;

import java.util.HashMap;
import java.util.Map;

public class FormRegistry {

    public static final String TAG = "dcb";
    public Map<String, FormData> forms = new HashMap<>();

    public final void addForm(String id, FormData formInfo)
    {
        new StringBuilder("form add with id: ").append(id).append(" map size: ").append(forms.size());
        Logger.debug(TAG);
        if (forms != null)
        {
            forms.put(id, formInfo);
        }
    }

    /**
     * An unknown id changes nothing and is only logged; the submission id is not kept for later.
     */
    public final void markSubmitted(String id, String submissionId)
    {
        FormData form;
        if (forms != null && forms.containsKey(id))
        {
            form = forms.get(id);
            form.submissionId = submissionId;
            form.setFormStatus(FormData.FormStatus.SUBMITTED);
        } else
        {
            new StringBuilder("form with id: ").append(id).append(" could not be found in map ");
            Logger.debug(TAG);
        }
        new StringBuilder("form update2 with id: ").append(id).append(" map size: ").append(forms.size());
        Logger.debug(TAG);
    }

    public final FormData getForm(String id)
    {
        FormData form = null;
        new StringBuilder("form get with id: ").append(id).append(" map size: ").append(forms.size());
        Logger.debug(TAG);
        if (forms != null && forms.containsKey(id))
        {
            form = forms.get(id);
        }
        return form;
    }

}
