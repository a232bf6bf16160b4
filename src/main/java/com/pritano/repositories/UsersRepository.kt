/*
 * Saves a user record in Firebase Realtime Database under users/uid only when no record exists
 * there. saveUser first reads that node once through isExistUserInDb, then writes through
 * saveUserToDb only if the node is absent. The Firebase listener and task callbacks are bridged
 * into Rx emitters. The chain runs on the io scheduler, errors are logged and dropped, and the
 * caller gets no result.
 */
package com.pritano.repositories

import com.pritano.entities.UserEntity
import com.pritano.rx.addTo
import com.pritano.utils.LogUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UsersRepository @Inject constructor(
) {
    companion object {
        private const val TAG = "UsersRepository"
        private const val USERS = "users"
    }

    /**
     * Root reference of the default Firebase database, resolved on first access.
     */
    private val database: DatabaseReference by lazy {
        Firebase.database.reference
    }

    /**
     * Holds the subscription of each saveUser call.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Reads the node once and emits whether it exists; a cancelled read becomes an error.
     */
    private fun isExistUserInDb(userUid: String): Single<Boolean> {
        return Single.create { emitter ->
            try {
                database.child(USERS).child(userUid)
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            emitter.onSuccess(dataSnapshot.exists())
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                            emitter.onError(databaseError.toException())
                        }
                    })
            } catch (e: Exception) {
                // Exceptions raised while building the reference or registering the listener are
                // passed on as errors instead of escaping create.
                emitter.onError(e)
            }
        }
    }

    /**
     * Completes when the write task succeeds and errors with the task's failure.
     */
    internal fun saveUserToDb(userEntity: UserEntity): Completable {
        return Completable.create { emitter ->
            try {
                database.child(USERS).child(userEntity.uid)
                    .setValue(userEntity)
                    .addOnSuccessListener {
                        emitter.onComplete()
                    }
                    .addOnFailureListener{ e ->
                        emitter.onError(e)
                    }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    fun saveUser(userEntity: UserEntity) {
        isExistUserInDb(userEntity.uid)
            .flatMapCompletable { exist ->
                LogUtils.info(TAG, "is exist user uid=${userEntity.uid}: $exist")
                // Only absent users are written, so an existing record is left untouched.
                if (!exist) {
                    saveUserToDb(userEntity).doOnComplete {
                        LogUtils.info(TAG, "success saveUser: $userEntity")
                    }
                } else {
                    Completable.complete()
                }
            }
            .subscribeOn(Schedulers.io())
            .doOnError { e -> LogUtils.error(TAG, "saveUser", e) }
            .subscribe({}, {})
            .addTo(compositeDisposable)
    }
}
