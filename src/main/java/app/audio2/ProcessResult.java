package app.audio2;

/** Base of the sharing prompts handed to the presenter: the consent sheet, the ask card and the thanks notice. */
public abstract class ProcessResult {
}
