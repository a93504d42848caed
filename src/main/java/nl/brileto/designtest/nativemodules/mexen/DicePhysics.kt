/*
 * Builds and steps a small rigid-body world with two dice that fall between a floor plane and a
 * ceiling plane, and hands each die's pose out as a 16-float OpenGL matrix. init must run first
 * because it creates dynamicsWorld and both die bodies. After that, doStep advances the world and
 * dice1 and dice2 read back where each die now is. wake re-activates the dice so the solver moves
 * them again after they have come to rest.
 */
package nl.brileto.designtest.nativemodules.mexen

import com.bulletphysics.collision.broadphase.BroadphaseInterface
import com.bulletphysics.collision.broadphase.DbvtBroadphase
import com.bulletphysics.collision.dispatch.CollisionDispatcher
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration
import com.bulletphysics.collision.shapes.BoxShape
import com.bulletphysics.collision.shapes.CollisionShape
import com.bulletphysics.collision.shapes.StaticPlaneShape
import com.bulletphysics.dynamics.DiscreteDynamicsWorld
import com.bulletphysics.dynamics.RigidBody
import com.bulletphysics.dynamics.RigidBodyConstructionInfo
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver
import com.bulletphysics.linearmath.DefaultMotionState
import com.bulletphysics.linearmath.MotionState
import com.bulletphysics.linearmath.Transform

import javax.vecmath.Matrix4f
import javax.vecmath.Quat4f
import javax.vecmath.Vector3f

public class DicePhysics
{
    // Stays null until init runs, so doStep throws until then because it uses !!.
    var dynamicsWorld: DiscreteDynamicsWorld? = null
    var fallRigidBody: RigidBody? = null
    var fallRigidBody2: RigidBody? = null

    fun init() {
        val broadphase: BroadphaseInterface = DbvtBroadphase()
        val collisionConfiguration = DefaultCollisionConfiguration()
        val dispatcher: CollisionDispatcher = CollisionDispatcher(collisionConfiguration)
        val solver: ConstraintSolver = SequentialImpulseConstraintSolver()
        dynamicsWorld = DiscreteDynamicsWorld(dispatcher, broadphase, solver, collisionConfiguration)
        // Gravity points down the y axis, which is why the floor and ceiling normals below are ±y.
        dynamicsWorld!!.setGravity(Vector3f(0f, -30f, 0f))
        // BoxShape takes half extents, so each die is a 2×2×2 cube.
        val fallShape: CollisionShape = BoxShape(Vector3f(1f, 1f, 1f))

        val fallShape2: CollisionShape = BoxShape(Vector3f(1f, 1f, 1f))

        // Bullet's plane holds points where normal·p equals the constant. With the body moved to y
        // = -5, the floor surface sits at y = -4.
        val groundShape: CollisionShape = StaticPlaneShape(Vector3f(0f, 1f, 0f), 1f)
        val groundMotionState: MotionState = DefaultMotionState(
            Transform(
                Matrix4f(
                    Quat4f(0f, 0f, 0f, 1f),
                    Vector3f(0f, -5f, 0f),
                    1.0f
                )
            )
        )
        // Mass 0 makes the floor static, so gravity and the solver never move it.
        val groundRigidBodyCI = RigidBodyConstructionInfo(
            0f,
            groundMotionState,
            groundShape,
            Vector3f(0f, 0f, 0f)
        )
        val groundRigidBody = RigidBody(groundRigidBodyCI)
        dynamicsWorld!!.addRigidBody(groundRigidBody)

        val ceilingShape: CollisionShape = StaticPlaneShape(Vector3f(0f, -1f, 0f), 1f)
        val ceilingMotionState: MotionState = DefaultMotionState(
            Transform(
                Matrix4f(
                    Quat4f(0f, 0f, 0f, 1f),
                    Vector3f(0f, 15f, 0f),
                    1.0f
                )
            )
        )
        val ceilingRigidBodyCI = RigidBodyConstructionInfo(
            0f,
            ceilingMotionState,
            ceilingShape,
            Vector3f(0f, 0f, 0f)
        )
        val ceilingRigidBody = RigidBody(ceilingRigidBodyCI)
        dynamicsWorld!!.addRigidBody(ceilingRigidBody)

        // Only the first die starts rotated about the z axis, at y = 4. The second starts
        // unrotated at y = 15.
        val fallMotionState: MotionState = DefaultMotionState(
            Transform(
                Matrix4f(
                    Quat4f(0f, 0f, 0.5f, 1f),
                    Vector3f(0f, 4f, 0f),
                    1.0f
                )
            )
        )
        val fallMotionState2: MotionState = DefaultMotionState(
            Transform(
                Matrix4f(
                    Quat4f(0f, 0f, 0f, 1f),
                    Vector3f(0f, 15f, 0f),
                    1.0f
                )
            )
        )

        val mass = 3
        val fallInertia = Vector3f(0f, 0f, 0f)
        // Fills fallInertia from the mass and box size. The second die reuses this vector because
        // its box and mass are the same.
        fallShape.calculateLocalInertia(mass.toFloat(), fallInertia)
        val fallRigidBodyCI = RigidBodyConstructionInfo(
            mass.toFloat(),
            fallMotionState,
            fallShape,
            fallInertia
        )
        fallRigidBody = RigidBody(fallRigidBodyCI)
        dynamicsWorld!!.addRigidBody(fallRigidBody)

        val fallRigidBodyCI2 = RigidBodyConstructionInfo(
            mass.toFloat(),
            fallMotionState2,
            fallShape2,
            fallInertia
        )
        fallRigidBody2 = RigidBody(fallRigidBodyCI2)
        dynamicsWorld!!.addRigidBody(fallRigidBody2)


    }

    fun doStep() {
        // Each call advances one 1/60 s fixed step, and up to 10 substeps can run to catch up.
        dynamicsWorld!!.stepSimulation(1f / 60f, 10)

    }

    fun dice1(): FloatArray {
        val trans = Transform()
        // If init has not run, the body is null and trans is returned as it was constructed.
        fallRigidBody?.motionState?.getWorldTransform(trans)
        val floats = FloatArray(16)
        // Writes the rotation and position into the array in OpenGL column-major order.
        trans.getOpenGLMatrix(floats)
        return floats
    }

    fun dice2(): FloatArray {
        val trans = Transform()
        fallRigidBody2?.motionState?.getWorldTransform(trans)
        val floats = FloatArray(16)
        trans.getOpenGLMatrix(floats)
        return floats
    }

    // Dice that have settled go to sleep and stop simulating. activate puts them back into the
    // simulation.
    fun wake() {
        fallRigidBody?.activate()
        fallRigidBody2?.activate()
    }
}
