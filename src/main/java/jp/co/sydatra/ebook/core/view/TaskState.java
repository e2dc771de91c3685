/*
 * States of AbstractRenderTask, changed only under that task's lock.
 */
package jp.co.sydatra.ebook.core.view;

enum TaskState {
    New,
    Running,
    Complete,
    Canceled
}
