package com.melrolix.miniso.wallet

/**
 * Handed to TransactionAdapter and its rows; no row reports anything through it yet.
 */
interface TransactionInterface
