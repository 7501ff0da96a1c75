// Stand-in for androidx.core.app.Person (AndroidX core): the person fields its callers read and set.
package androidx.core.app;

import androidx.core.graphics.drawable.IconCompat;

public class Person {
    public CharSequence name;
    public IconCompat icon;
    public String uri;
    public String key;
    public boolean isBot;
    public boolean isImportant;
}
