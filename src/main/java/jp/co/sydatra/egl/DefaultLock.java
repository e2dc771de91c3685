/*
 * Concrete Lock with no members, instantiated as EglCore's static lock.
 */
package jp.co.sydatra.egl;

final class DefaultLock extends Lock {
    DefaultLock() { }
}
