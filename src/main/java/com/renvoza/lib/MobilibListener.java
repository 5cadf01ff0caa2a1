/*
 * Callback with two outcomes: the decoded card on success, or the error that stopped the read.
 */
package com.renvoza.lib;

/**
 * Receives the result of a MobilibReader read: the decoded card, or the error that stopped it.
 */
public interface MobilibListener {

    void onSuccess(Tarjeta tarjeta);

    void onError(MobilibError error);
}
