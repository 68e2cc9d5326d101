// Full-screen quad (QuadMesh): position and texture coordinate per vertex.
attribute vec2 aPosition;
attribute vec2 aTexCoord0;
uniform mat4 uMVPMatrix;
varying vec2 vTexCoord;

void main()
{
	vTexCoord = aTexCoord0;
	gl_Position = uMVPMatrix * vec4(aPosition, 0.0, 1.0);
}
