/*
 * Immutable pairing of a message template and a description template with a map of reasons;
 * ZenbenexError formats both templates from an error's parameters.
 */
package app.zenbenex;

import java.util.Map;

/**
 * Message and description templates for an error code.
 */
public final class ErrorTemplate {
    public final String messageTemplate;
    public final String descriptionTemplate;
    public final Map reasons;

    public ErrorTemplate(String messageTemplate, String descriptionTemplate,
            Map reasons) {
        this.messageTemplate = messageTemplate;
        this.descriptionTemplate = descriptionTemplate;
        this.reasons = reasons;
    }

}
