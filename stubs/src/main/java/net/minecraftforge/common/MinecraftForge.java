/* Stand-in for Forge: its bus calls each registered @SubscribeEvent method that takes the event. */
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MinecraftForge {

    public static final IEventBus EVENT_BUS = new IEventBus() {
        private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void register(Object target) {
            // A Class argument gets no static-handler treatment here, unlike Forge, which
            // registers that class's static @SubscribeEvent methods.
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class)) {
                    listeners.add(event -> {
                        if (method.getParameterTypes()[0].isInstance(event)) {
                            try {
                                method.invoke(target, event);
                            } catch (ReflectiveOperationException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void post(Event event) {
            listeners.forEach(listener -> listener.accept(event));
        }
    };
}
