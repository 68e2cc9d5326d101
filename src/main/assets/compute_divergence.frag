// Divergence of the velocity, stored beside a pressure that starts at zero: the pressure passes
// read both from the one buffer pair.
#include "encoding.glsl"
uniform sampler2D uTexture0;
uniform vec2 radx0;
varying vec2 vTexCoord;

void main()
{
	float left = decodeVector(texture2D(uTexture0, vTexCoord - vec2(radx0.x, 0.0))).x;
	float right = decodeVector(texture2D(uTexture0, vTexCoord + vec2(radx0.x, 0.0))).x;
	float down = decodeVector(texture2D(uTexture0, vTexCoord - vec2(0.0, radx0.y))).y;
	float up = decodeVector(texture2D(uTexture0, vTexCoord + vec2(0.0, radx0.y))).y;
	gl_FragColor = encodeVector(vec2(0.5 * (right - left + up - down), 0.0));
}
