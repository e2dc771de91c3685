package jp.co.sydatra.egl;

/**
 * Empty base class; DefaultLock extends it.
 */
class Lock {
}
