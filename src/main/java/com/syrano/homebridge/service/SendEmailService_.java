/*
 * Final subclass of SendEmailService that callers start through intent(context), whose builder
 * targets intents at this subclass.
 */
package com.syrano.homebridge.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SendEmailService_
    extends SendEmailService
{

    /**
     * Each call returns a new builder bound to the given context.
     */
    public static SendEmailService_.IntentBuilder_ intent(Context context) {
        return new SendEmailService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<SendEmailService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SendEmailService_.class);
        }

    }

}
