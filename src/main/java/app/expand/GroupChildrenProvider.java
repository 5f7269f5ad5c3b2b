package app.expand;

import graph.Traversal;
import nodes.GroupNode;

class GroupChildrenProvider implements Traversal.ChildrenProvider {

    public static final GroupChildrenProvider INSTANCE = new GroupChildrenProvider();

    public GroupChildrenProvider() {}

    @Override
    public Iterable childrenOf(Object group) {
        // The cast throws ClassCastException unless the traversal passes only GroupNode instances.
        return ChildQueries.childrenOfGroup((GroupNode) group);
    }
}
