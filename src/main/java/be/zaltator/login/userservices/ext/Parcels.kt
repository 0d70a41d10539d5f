package be.zaltator.login.userservices.ext

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable with describeContents answered; implementers only write their fields.
 */
interface KParcelable : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int)
}

inline fun <reified T> parcelableCreator(crossinline create: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = create(source)
        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }

/**
 * A null map is written as a null bundle, so it reads back as null.
 */
fun Parcel.writeMapAsBundle(map: Map<String, Parcelable>?) {
    writeBundle(map?.let { Bundle().apply { it.forEach { (key, value) -> putParcelable(key, value) } } })
}

@Suppress("DEPRECATION")
inline fun <reified T : Parcelable> Parcel.readMapFromBundle(): Map<String, T>? =
    readBundle(T::class.java.classLoader)?.let { bundle ->
        bundle.keySet().associateWith { bundle.getParcelable<T>(it)!! }
    }
