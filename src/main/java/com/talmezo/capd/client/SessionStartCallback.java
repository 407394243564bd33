/*
 * Performs one throttled session start for CapdServiceRestImpl: it bumps the shared request
 * sequence, translates the caller's context into the server's session context, adds fixed pipeline
 * settings, and sends the start request with a SessionCreatedCallback for success.
 */
package com.talmezo.capd.client;

import com.talmezo.utils.CallbackFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SessionStartCallback implements CallbackFunction<Void> {

    final CapdServiceRestImpl outer;
    final String sessionId;
    final Map context;
    final CallbackFunction onSuccess;
    final CallbackFunction onFailure;
    SessionStartCallback(final CapdServiceRestImpl capdServiceRest,final String sessionId, Map context, CallbackFunction onSuccess, CallbackFunction onFailure) {
        this.outer = capdServiceRest;
        this.sessionId = sessionId;
        this.context = context;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void call(Void v) {

        SessionCreatedCallback sessionCreated = new SessionCreatedCallback(this);


        // increment the request ID.
        outer.requestSequence++;

        // Keys in CapdSessionContextMap are renamed, other keys listed in AllKeys are dropped, and
        // keys in neither pass through unchanged.
        Map requestContext = new HashMap(context.size());
        for(Map.Entry entry: (Set<Map.Entry>) context.entrySet()) {
            if(CapdReasoningContextKeys.CapdSessionContextMap.containsKey(entry.getKey())) {
                requestContext.put(CapdReasoningContextKeys.CapdSessionContextMap.get(entry.getKey()), entry.getValue());
            } else if (!CapdReasoningContextKeys.AllKeys.contains(entry.getKey())) {
                requestContext.put(entry.getKey(), entry.getValue());
            }
        }

        // The patient id is added under this extra key besides any renamed copy from the loop.
        if(context.containsKey("mmCapdPatientId")) {
            //there is a patient ID in the map, also send it under
            //a custom EHR extension key for Java clients
            requestContext.put("com.talmezo.nlp.mm", context.get("mmCapdPatientId"));
        }

        // These fixed entries are put last, so they override any same-named key from the context.
        requestContext.put("scope", "local");
        requestContext.put("hulk.binding", "path");
        requestContext.put("nlp.inputType", "text");
        requestContext.put("nlp.appSchema", "GenericSections");
        requestContext.put("nlp.pipeline", "74477-1");
        // The sequence value sent is the one incremented at the start of this call.
        outer.sessionStarter.startSession(sessionId, outer.requestSequence, requestContext, sessionCreated, CapdServiceRestImpl.wrapFailureCallback(onFailure));
    }
}
