// Stand-in for androidx.lifecycle.MutableLiveData: holds a value.
package androidx.lifecycle

class MutableLiveData<T>(@Volatile var value: T)
