/*
 * A single unit of work; BaseChecker's task runs its session check through execute.
 */
package checker;

public interface Task {
    void execute();
}
